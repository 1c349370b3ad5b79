/*
 * Requests the discount goods list from the server and turns its JSON reply into
 * ShopDiscountEntity objects. getDiscountGoodsModel first runs isReady, which reads the login
 * account's auth and pauth into fields and checks the network. When connected, it sends them with
 * the caller's track value to DISCOUNT_GOODS_LIST_URL through HttpRequestHelper.startGetting;
 * otherwise it reports error code 1 to the listener. parseDiscountGoods is called separately with
 * the JSON reply, and one lazily created instance is reached through getInstance.
 */
package com.obrabex.apps.guimiquan.guimishuo.shopChannel;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopChannelModel {
    public static ShopChannelModel shopChannelModel = null;
    private final String LOG_TAG = ShopChannelModel.class.getSimpleName();
    private final String DISCOUNT_GOODS_LIST_URL = ServerCfg.HOST + "/mobi/v6/shop/discount_activity_goods_list.json";
    /**
     * Overwritten by each isReady call and read right after it inside the synchronized request
     * method, so the pair sent matches the account at the time of that call.
     */
    private String auth = null;
    private String pauth = null;

    private ShopChannelModel() {

    }

    public static ShopChannelModel getInstance() {
        if (shopChannelModel == null) {
            shopChannelModel = new ShopChannelModel();
        }
        return shopChannelModel;
    }


    /**
     * synchronized stops two calls from interleaving between isReady filling the shared auth
     * fields and building the parameter map. With no network and a null listener, the call does
     * nothing.
     */
    public synchronized void getDiscountGoodsModel(Context context, HttpRequestHelper.Callback listener, String track) {
        if (isReady(context)) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("auth", auth);
            param.put("pauth", pauth);
            param.put("track", track);
            HttpRequestHelper postHelper = new HttpRequestHelper(context, listener);
            postHelper.startGetting(DISCOUNT_GOODS_LIST_URL, param);
        } else if (listener != null) {
            listener.onError(1);
        }
    }

    /**
     * The credentials are refreshed even when the network check then fails; the returned value
     * depends only on connectivity.
     */
    private boolean isReady(Context context) {
        LoginBusiness loginBusiness = new LoginBusiness(context);
        auth = loginBusiness.getAccount().getAuth();
        pauth = loginBusiness.getAccount().getPauth();
        return NetUtil.isConnected(context);
    }

    /**
     * org.json throws JSONException if data is missing or not an array, or if an element is not an
     * object; single fields are read through JsonParamAnalyze.
     */
    public List<ShopDiscountEntity> parseDiscountGoods(JSONObject response) throws JSONException{
        JSONArray data = response.getJSONArray("data");
        List<ShopDiscountEntity> discountEntities = new ArrayList<ShopDiscountEntity>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject jsonObject = data.getJSONObject(i);
            String id = JsonParamAnalyze.getString(jsonObject, "id");
            String name = JsonParamAnalyze.getString(jsonObject, "name");
            String goodsIconUrl = JsonParamAnalyze.getString(jsonObject, "icon");
            // Prices arrive as integers in hundredths and are divided by 100f; for example, a
            // minPrice of 1999 becomes 19.99.
            float minPrice = JsonParamAnalyze.getInt(jsonObject, "minPrice") / 100f;
			float maxPrice = JsonParamAnalyze.getInt(jsonObject, "maxPrice") / 100f;
            String discount = "";
            String discountImg = "";
            long startTime = 0,endTime = 0,remainTime = 0;
            // jsonObject is switched to the nested discountInfo object, so the reads below come
            // from it. Goods without discountInfo keep empty discount strings and zero times.
            if (jsonObject.has("discountInfo")) {
                jsonObject = jsonObject.getJSONObject("discountInfo");
                startTime = JsonParamAnalyze.getLong(jsonObject, "startTime");
                endTime = JsonParamAnalyze.getLong(jsonObject, "endTime");
                remainTime = JsonParamAnalyze.getLong(jsonObject, "remainTime");
                discountImg = JsonParamAnalyze.getString(jsonObject, "img");
                discount =  JsonParamAnalyze.getString(jsonObject, "discount");
            }
            SwitchLogger.d(LOG_TAG, "startTime:" + startTime + ",endTime:" + endTime + ",remainTime:" + remainTime);

            // The constructor takes maxPrice before minPrice, the reverse of the read order above.
            ShopDiscountEntity discountEntity = new ShopDiscountEntity(id,name,maxPrice,minPrice);
            discountEntity.setDiscount(discount);
            discountEntity.setDiscountImg(discountImg);
            discountEntity.setStartTime(startTime);
            discountEntity.setEndTime(endTime);
            discountEntity.setRemainTime(remainTime);
            discountEntity.setGoodsIcon(goodsIconUrl);

            discountEntities.add(discountEntity);
        }
        return discountEntities;
    }
}
