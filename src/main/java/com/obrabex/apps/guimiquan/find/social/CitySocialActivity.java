/*
 * Lists people in a city and lets the user switch city, search or share. Startup runs locate: a
 * cached or fresh device location goes to _currentLocation and the adapter. Its city name is then
 * exchanged for a server city code, and refreshListPerson sends that code with the account's pauth
 * and auth to fetch the people. Results refill _listData, the list object the adapter reads, in
 * place. A city picked in LocationChangeActivity skips location and sets the code directly. One
 * tips view shows the loading, error and empty states, and a separate located view offers a retry
 * when location fails.
 */
package com.obrabex.apps.guimiquan.find.social;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.find.search.SearchFriendsActivity;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.locationChange.LocationChangeActivity;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimiquan.view.AutoScaleImageView;
import com.obrabex.apps.guimiquan.zone.ZoneMainActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySocialActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Request code for the city picker; onActivityResult only acts on results that carry it.
     */
    private static final int        REQUEST_CODE_SELECTE_CITY   = 0;
    /**
     * Endpoint queried by refreshListPerson with the pauth, auth and cityCode parameters.
     */
    private static final String     GET_PERSON_LIST_URL         = ServerCfg.HOST + "/mobi/v4/friend/samecity.json";
    
    
    /**
     * Share popup built in onCreate and shown by invitFriend from the empty-list action.
     */
    private SharePopupWindow        _popWindow;
    
    private TextView                _titleTxt;
    private TextView                _cityTxt;
    private TextView                _searchTxt;
    /**
     * Location-failure panel with its retry button; it is hidden whenever the loading, error or
     * empty tips are shown.
     */
    private View                    _locatedView;
    
    private ScrollListView          _scrollListView;
    private CitySocialListAdapter   _listAdapter;
    /**
     * Backing list shared by reference with _listAdapter. Keep this instance and change it with
     * clear and addAll so the adapter sees the updates.
     */
    private List<SocialPersonData>  _listData   = new ArrayList<SocialPersonData>();
    
    private PageDataTipsViewBusiness    _pageDataTipsViewBusiness;
    
    /**
     * Located position, null until a location succeeds and reset to null by each locate call. It
     * is used for row distances and as the fallback source of a city name in refresh.
     */
    private VLocation               _currentLocation;
    /**
     * Server code of the shown city, set by getCityCode or by the picker. refreshListPerson does
     * nothing while it is null or empty.
     */
    private String                  _currentCityCode;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_socail);
        
        // The views must exist before locate runs, because a cached location is handled
        // synchronously and at once touches the tips view, the located view and the adapter.
        initView();
        locate();
        
        _popWindow = new SharePopupWindow(this, null, "1", "v190_city_girl");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. A cancelled picker, or a missing code or city, leaves the
        // current city as it is.
        if (requestCode == REQUEST_CODE_SELECTE_CITY && -1 == resultCode && data != null) {
            String code     = data.getStringExtra("code");
            String city     = data.getStringExtra("city");
            if (code != null && city != null) {
                changeCity(code, city);
            }
        }
    }
    
    private void initView() {
        initTitle();
        initListView();
        initBgTips();
        
        _locatedView = findViewById(R.id.city_social_layout_located);
    }
    
    private void initTitle() {
        ImageButton leftBtn     = (ImageButton) findViewById(R.id.head_title_btn_back);
        ImageButton rightBtn    = (ImageButton) findViewById(R.id.head_title_btn_submit);
        rightBtn.setImageResource(R.drawable.title_btn_refresh_selector);
        
        _titleTxt               = (TextView) findViewById(R.id.head_title_txt);
        
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        _titleTxt.setOnClickListener(this);
        // Placeholder title until a city is known. setTitleCityTxt then hides it and shows
        // _cityTxt instead; both open the city picker through onClick.
        _titleTxt.setText("未定位");
        _titleTxt.setVisibility(View.VISIBLE);
        
        _cityTxt                = (TextView) findViewById(R.id.city_social_txt_city);
        _cityTxt.setVisibility(View.GONE);
        _cityTxt.setOnClickListener(this);
        
        _searchTxt              = (TextView) findViewById(R.id.city_social_txt_search);
        _searchTxt.setOnClickListener(this);
    }
    
    /**
     * Swaps the placeholder title for the city label. showLoadNull later compares this label with
     * the located city's name.
     */
    private void setTitleCityTxt(String title) {
        _titleTxt.setVisibility(View.GONE);
        _cityTxt.setVisibility(View.VISIBLE);
        _cityTxt.setText(title);
    }
    
    private void initListView() {
        _scrollListView = (ScrollListView) findViewById(R.id.city_social_scrollListView);
        _scrollListView.disableFoot(false);
        _scrollListView.disableHead(false);
        
        initListViewAdapter();
        
        _scrollListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes _listData directly, which holds the same rows the adapter
                // shows.
                SocialPersonData data = _listData.get(position);
                goPerson(data);
            }
        });
    }
    
    private void goPerson(SocialPersonData data) {
        ActivityJump.startActivityToZoneMain(this, data.getUserId(), ZoneMainActivity.FROM_ACTIVITY_NEARGIRLS, false);
    }
    
    private void initBgTips() {
        View view   = findViewById(R.id.city_social_tips);
        try {
            _pageDataTipsViewBusiness   = new PageDataTipsViewBusiness(view);
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        getImageView(R.drawable.img_tips_default).setPadding(0, 15, 0, 0);
        _pageDataTipsViewBusiness.setActionTips(getString(R.string.city_social_null_action));
        _pageDataTipsViewBusiness.setNullTips1(getString(R.string.city_social_null_tips1));
        _pageDataTipsViewBusiness.setNullTips(getString(R.string.city_social_null_tips));
    }
    
    private ImageView getImageView(int res) {
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(res);
        return imageView;
    }
    
    /**
     * Runs from initListView while _currentLocation is still null; setCurrentLocation passes later
     * locations to this adapter.
     */
    private void initListViewAdapter() {
        _listAdapter    = new CitySocialListAdapter(this, _listData, _currentLocation);
        _scrollListView.getRefreshableView().setAdapter(_listAdapter);
    }
    
    private void locate() {
        LocationManager locationManager  = LocationManager.getInstance();
        locationManager.init(this);
        
        // Clearing both before locating means a retry starts without a stale city code or
        // position, so refresh has nothing to fall back on until this attempt succeeds.
        _currentCityCode    = null;
        _currentLocation    = null;
        
        VLocation lastLoc   = locationManager.getLastLocation();
        // A cached successful fix is used synchronously and no loading is shown. Otherwise a fresh
        // fix is requested and the callbacks finish the flow.
        if (lastLoc != null && lastLoc.isSucc()) {
            locateSucc(lastLoc);
        } else {
            showLoading();
            locationManager.locate(new LocationManager.CallBack() {
                
                @Override
                public void onSucc(VLocation location) {
                    // Ignores the fix if the screen is finishing, so no views are touched after
                    // finish.
                    if (CitySocialActivity.this == null || CitySocialActivity.this.isFinishing()) {
                        return;
                    }
                    
                    locateSucc(location);
                }
                
                @Override
                public void onFail() {
                    locateFail();
                }
            });
        }
    }
    
    private void locateSucc(VLocation lastLoc) {
        // Re-checks the fix so callers may pass any VLocation. A failed one goes to the retry
        // panel instead of a city lookup.
        if (lastLoc == null || !lastLoc.isSucc()) {
            locateFail();
        } else {
            setCurrentLocation(lastLoc);
            getCityCode(lastLoc.getCity());
        }
    }
    
    private void setCurrentLocation(VLocation location) {
        _currentLocation    = location;
        // Once onCreate has run the adapter already exists, so the else branch normally applies:
        // the adapter takes the new location and redraws the distances.
        if (_listAdapter == null) {
            initListViewAdapter();
        } else {
            _listAdapter.setCurrentLocation(location);
            _listAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Hides the tips view and shows the located panel with failure text. Its button reruns locate
     * from scratch.
     */
    private void locateFail() {
        hideLoading();
        
        if (_pageDataTipsViewBusiness != null) {
            _pageDataTipsViewBusiness.hide();
        }
        
        AutoScaleImageView locatedImg   = (AutoScaleImageView) findViewById(R.id.common_img_located_icon);
        TextView tips1Txt   = (TextView) findViewById(R.id.common_txt_located_tips1);
        TextView tips2Txt   = (TextView) findViewById(R.id.common_txt_located_tips2);
        Button locatedBtn   = (Button) findViewById(R.id.common_btn_located_action);
        locatedBtn.setText("重新定位");
        
        _locatedView.setVisibility(View.VISIBLE);
        locatedImg.setImageDrawable(getResources().getDrawable(R.drawable.back_location_failed));
        tips1Txt.setText(R.string.locate_fail_tips);
        tips2Txt.setText(R.string.locate_fail_tips1);
        
        locatedBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                locate();
            }
        });
    }
    
    private void getCityCode(final String cityName) {
        // No city name means no lookup: loading is hidden and the screen keeps whatever state it
        // had.
        if (cityName == null || cityName.length() <= 0) {
            hideLoading();
            return;
        }
        
        // When offline, a toast appears plus error tips whose action calls refresh, which retries
        // this lookup while no city code is known.
        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.connect_failed);
            hideLoading();
            showLoadError();
            return;
        }
        
        showLoading();
        
        HttpRequestHelper.Callback  listener    = new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object object) {
                if (CitySocialActivity.this == null || CitySocialActivity.this.isFinishing()) {
                    return;
                }
                
                // The title shows the name only after the server has accepted it and returned a
                // code.
                setTitleCityTxt(cityName);
                
                _currentCityCode    = (String) object;
                refreshListPerson();
            }
            
            @Override
            public void onError(int state) {
                if (CitySocialActivity.this == null || CitySocialActivity.this.isFinishing()) {
                    return;
                }
                
                // A failed lookup clears the code, so refresh tries the lookup again rather than
                // listing people.
                _currentCityCode    = null;
                hideLoading();
                showLoadError();
            }
            
            @Override
            public Object doParse(JSONObject rootObject) throws JSONException {
                // Expects a data object holding a code string. onSuccess casts its argument to
                // String, which matches the value returned here.
                JSONObject dataObject   = rootObject.getJSONObject("data");
                String code             = dataObject.getString("code");
                return code;
            }
        };
        new GmsDataMaker().getCityCode(this, cityName, listener);
    }
    
    /**
     * Handles a city picked by the user; no lookup is needed because the picker supplies the code.
     * When offline the current city is kept.
     */
    private void changeCity(String cityCode, String cityName) {
        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.connect_failed);
            hideLoading();
            return;
        }
        
        setTitleCityTxt(cityName);
        _currentCityCode    = cityCode;
        refreshListPerson();
    }
    
    private void selectedCity() {
        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.connect_failed);
            hideLoading();
            return;
        }
        
        Intent intent   = new Intent(this, LocationChangeActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SELECTE_CITY);
        overridePendingTransition(R.anim.slide_down_in, R.anim.slide_keep_still);
    }
    
    /**
     * Retry entry for the error action. With a code it reloads the people, otherwise it derives
     * the code again from the located city, and with neither nothing happens.
     */
    private void refresh() {
        if (_currentCityCode != null && _currentCityCode.length() > 0) {
            refreshListPerson();
        } else if (_currentLocation != null){
            getCityCode(_currentLocation.getCity());
        }
    }
    
    private void refreshListPerson() {
        // Without a city code there is nothing to query. For example, pressing the refresh button
        // before any city is known only hides loading.
        if (_currentCityCode == null || _currentCityCode.length() <= 0) {
            hideLoading();
            return;
        }
        
        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.connect_failed);
            hideLoading();
            return;
        }
        
        showLoading();
        
        Map<String, String> params  = new HashMap<String, String>();
        LoginBusiness loginBusiness = new LoginBusiness(this);
        // Account credentials are read again for each request, so a new login is picked up on the
        // next refresh.
        params.put("pauth", loginBusiness.getAccount().getPauth());
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("cityCode", _currentCityCode);
        HttpRequestHelper maker = new HttpRequestHelper(this, new HttpRequestHelper.Callback() {
                    
            @Override
            public Object doParse(JSONObject rootObject) throws JSONException {
                // Each element must carry userid, usericon, username, age, about, isBusiness and
                // level; if one is missing, the get calls throw JSONException.
                JSONArray dataArray = rootObject.getJSONArray("data");
                if (dataArray == null) {
                    return null;
                }
                
                List<SocialPersonData> listTmp  = new ArrayList<SocialPersonData>();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject object   = dataArray.getJSONObject(i);
                    SocialPersonData personData     = new SocialPersonData();
                    personData.setUserId(object.getString("userid"));
                    personData.setUserIcon(object.getString("usericon"));
                    personData.setUserName(object.getString("username"));
                    personData.setAge(object.getInt("age"));
                    personData.setSign(object.getString("about"));
                    personData.setBusiness(object.getString("isBusiness"));
                    personData.setLevel(object.getInt("level"));
                    
                    // loc and addr are optional. Without loc the row keeps the 360 defaults, a
                    // missing lat or lng also becomes 360, and an empty addr is kept; any of these
                    // turns location display off through getLocEnable.
                    JSONObject locJson  = object.optJSONObject("loc");
                    if (locJson != null) {
                        personData.setLat(locJson.optDouble("lat", 360));
                        personData.setLon(locJson.optDouble("lng", 360));
                    }
                    
                    personData.setAddress(object.optString("addr", ""));
                    
                    listTmp.add(personData);
                }
                return listTmp;
            }
            
            @Override
            public void onSuccess(Object data) {
                if (CitySocialActivity.this == null || CitySocialActivity.this.isFinishing()) {
                    return;
                }
                
                hideLoading();
                
                // A null from doParse becomes the error state, and an empty list becomes the empty
                // state in refreshDataAndShow.
                if (data == null) {
                    refreshDataAndShow(null);
                } else {
                    @SuppressWarnings("unchecked")
                    List<SocialPersonData>  listTmp     = (List<SocialPersonData>) data;
                    refreshDataAndShow(listTmp);
                }
                    
                
            }
            
            @Override
            public void onError(int state) {
                if (CitySocialActivity.this == null || CitySocialActivity.this.isFinishing()) {
                    return;
                }
                
                hideLoading();
                showLoadError();
                // A server error also empties the list and shows the retry tips.
                Tip.show(CitySocialActivity.this, R.string.server_busy);
            }
        });
        maker.startGetting(GET_PERSON_LIST_URL, params);
    }
    
    /**
     * Three outcomes: null shows the error tips, an empty list shows the empty-state tips, and
     * otherwise the new rows replace the old ones in the shared list.
     */
    private void refreshDataAndShow(List<SocialPersonData>  listData) {
        if (listData == null) {
            showLoadError();
        } else if (listData.size() <= 0) {
            showLoadNull();
        } else {
            _pageDataTipsViewBusiness.hide();
            
            _listData.clear();
            _listData.addAll(listData);
            _listAdapter.notifyDataSetInvalidated();
        }
    }
    
    private void showLoading() {
        // Loading replaces the location-failure panel, for example when retrying after a failed
        // locate.
        _locatedView.setVisibility(View.GONE);
        _pageDataTipsViewBusiness.showLoading();
    }
    
    private void hideLoading() {
        _pageDataTipsViewBusiness.hide();
    }
    
    private void showLoadError() {
        // The old rows are cleared so the error tips are not drawn over stale results.
        _listData.clear();
        _listAdapter.notifyDataSetChanged();
        
        if (_pageDataTipsViewBusiness != null) {
            _locatedView.setVisibility(View.GONE);
            
            _pageDataTipsViewBusiness.setErrorActionTips(getString(R.string.city_social_error_action));
            _pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
                
                @Override
                public void onAction() {
                    refresh();
                }
            });
            _pageDataTipsViewBusiness.setErrorTips(getString(R.string.city_social_error_tips));
            _pageDataTipsViewBusiness.showError();
        }
    }

    private void showLoadNull() {
        _listData.clear();
        _listAdapter.notifyDataSetChanged();
        
        if (_pageDataTipsViewBusiness != null) {
            _locatedView.setVisibility(View.GONE);
            
            // If the shown city is the located one, the action invites friends through the share
            // popup; for any other city, or with no location, it opens the city picker. For
            // example, a user located in city A who views city B and finds no people is led to
            // choose a city.
            if (_currentLocation != null && _currentLocation.getCity().equals(_cityTxt.getText().toString())) {
                _pageDataTipsViewBusiness.setNullActionTips(getString(R.string.city_social_null_action));
                _pageDataTipsViewBusiness.setNullActionCallback(new PageDataTipsViewBusiness.CallBack() {
                    @Override
                    public void onAction() {
                        invitFriend();
                    }
                });
                _pageDataTipsViewBusiness.showNull();
            } else {
                _pageDataTipsViewBusiness.setNullActionTips(getString(R.string.city_social_null_action_diff));
                _pageDataTipsViewBusiness.setNullActionCallback(new PageDataTipsViewBusiness.CallBack() {
                    @Override
                    public void onAction() {
                        selectedCity();
                    }
                });
                _pageDataTipsViewBusiness.showNull();
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
    private void invitFriend() {
        _popWindow.showPopWindow();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.city_social_txt_city:
            selectedCity();
            break;
            
        case R.id.city_social_txt_search:
            search();
            break;
            
        case R.id.head_title_btn_back:
            finish();
            break;
            
        // The refresh button only reloads people. Without a city code it just hides loading and
        // does not retry location or the city lookup.
        case R.id.head_title_btn_submit:
            refreshListPerson();
            break;
            
        // Tapping the placeholder title also opens the picker, so a city can be chosen even when
        // location failed.
        case R.id.head_title_txt:
            selectedCity();
            break;
            
        default:
            break;
        }
    }
    
    private void search() {
        Intent intent   = new Intent(this, SearchFriendsActivity.class);
        startActivity(intent);
    }
    
}
