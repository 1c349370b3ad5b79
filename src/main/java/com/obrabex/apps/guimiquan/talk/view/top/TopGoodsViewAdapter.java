/*
 * Builds the goods card shown at the top of a chat. getView inflates a fresh layout on every call,
 * fills in the name and price, loads the icon through a web cache and wires up the share button.
 * Sharing sends the goods link, icon and description to the chat partner as a share message
 * through the talk client. _shareTime counts the shares made through this adapter instance, and
 * any share after the first asks for confirmation before sending. The state is plain strings and
 * an int, which suits the Serializable contract of TopViewAdapter.
 */
package com.obrabex.apps.guimiquan.talk.view.top;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.ActivityURIJumper;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;

public class TopGoodsViewAdapter implements TopViewAdapter {
    private static final long serialVersionUID = 1L;
    private String _toUid;
    private String _goodsId;
    private String _goodsDesc;
    private String _price;
    private String _icon;
    /**
     * Counts the shares committed by this instance, and 0 means the next tap sends at once. The
     * count lives on the adapter rather than on an inflated view, so it persists across getView
     * calls.
     */
    private int _shareTime = 0;
    
	public TopGoodsViewAdapter(String toUid, String goodsId, String goodsDesc, String price, String icon) {
        _toUid = toUid;
        _goodsId = goodsId;
        _goodsDesc = goodsDesc;
        _price = price;
        _icon = icon;
	}

	@Override
	public View getView(final Context context) {
		View ret = LayoutInflater.from(context).inflate(R.layout.layout_talk_top_goods, null);
		initView(ret, context);
		return ret;
	}
	
	private void initView(View view, final Context context) {
	    ImageView iconImg = (ImageView) view.findViewById(R.id.talk_top_goods_img_icon);
	    TextView nameTxt = (TextView) view.findViewById(R.id.talk_top_goods_txt_name);
	    TextView priceText = (TextView) view.findViewById(R.id.talk_top_goods_txt_price);
	    Button shareBtn = (Button) view.findViewById(R.id.talk_top_goods_btn_share);
	    
	    nameTxt.setText(this._goodsDesc);
	    priceText.setText(this._price);
	    shareBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                share(context);
            }
	    });
	    
	    showImage(context, iconImg, _icon);
	}
	
	private void share(final Context context) {
	    // With a count of 0, the first tap records the event and sends immediately. With a count
	    // of 1 or more, the tap shows a dialog, and only its OK button records and sends.
	    if (_shareTime <= 0) {
	        MtaNewCfg.count(context, "v180_shop_goodsClick");
	        commitShare();
	    } else {
	        GmqAlertDialog alertDialog = new GmqAlertDialog(context, 
                    context.getString(R.string.talk_top_goods_share_again),
                    context.getString(R.string.ok), 
                    context.getString(R.string.cancel), 
                    new GmqAlertDialog.Callback() {
	            public boolean onOk() {
	                MtaNewCfg.count(context, "v180_shop_goodsClick");
	                commitShare();
	                return false;
	            }
	            public void onCancel() {}
	        });
	        alertDialog.show();
	    }
	}
	
	private void commitShare() {
	    String shareUrl = ActivityURIJumper.getInternalGoodsUrl(this._goodsId);
	    TalkShareData shareData = TalkShareData.create(shareUrl, this._icon, this._goodsDesc);
	    GmqTalkClient.instance().talkShare(_toUid, shareData);
	    // Incremented only after talkShare is called, so cancelling the dialog leaves the count
	    // unchanged.
	    _shareTime++;
	}
	
	private void showImage(Context context, ImageView iconImg, String url) {
	    // Uses the cache configured for user head images. The ImageView is passed as the callback
	    // param and cast back in onDone, so the bitmap lands on the view that asked for it.
	    // Progress and failure are ignored, so on failure the view keeps the image the layout
	    // gives it.
	    WebCache _headWebCache = WebCacheCfg.getInstance().getWebCache(context, "type_cache_user_head_img");
	    _headWebCache.get(url, new WebCache.GetCallback() {
            
            @Override
            public void onProgress(String url, int progress, Object param) {
            }
            
            @Override
            public void onFail(String url, int reason, Object param) {
            }
            
            @Override
            public void onDone(String url, File file, Object param) {
                Bitmap bitmap = BitmapUtil.getSuitableBitmap(file);
                ((ImageView) param).setImageBitmap(bitmap);
            }
        }, iconImg, false);
	}

}
