/*
 * Shows a city list read from a bundled JSON asset, grouped under index headings, and returns the
 * chosen city's name and code to the caller when it closes. Creation builds the logic helper,
 * parses the asset into a list of group headings and a list of city entries, hands both to the
 * base class, then asks the logic helper for the code of the last known location.
 * beforeRefreshAdapter puts a header row with a loading animation on top of the list whenever the
 * adapter is set. A lookup result removes that header and inserts a current-city group at index 0
 * of both lists, holding either the located city or a retry entry. Tapping the retry entry removes
 * that group and starts a fresh network location.
 */
package com.obrabex.apps.guimiquan.locationChange;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.changeLocation.ChangeLocationData;
import com.obrabex.libs.changeLocation.SupChangeLocationActivity;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationChangeActivity extends SupChangeLocationActivity
implements View.OnClickListener{

    private static final String TAG = LocationChangeActivity.class.getSimpleName();
    private ListView _listView = null;
    private ImageButton _back = null;
    /**
     * Image inside the header row; its background runs the loading frame animation.
     */
    private ImageView _loading = null;
    private View _headView = null;
    private String _code = null;    //当前选择的城市code
    private String _city = null;    //当前选择的城市名称
    /**
     * Starts true, but row 0 is ignored while the header is shown, so it only matters once a
     * lookup result has been inserted.
     */
    private boolean _isFail = true;   //定位是否失败
    private LocationChangeLogic _logic;

    /**
     * Group headings in display order; after a lookup result, index 0 is the current-city heading.
     */
    private List<String> _letters = null;
    /**
     * Every city entry, each tagged with its group heading; index 0 pairs with index 0 of the
     * heading list once a lookup result is inserted.
     */
    private List<ChangeLocationData> _CLDataList = null;

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_location);

        _logic = new LocationChangeLogic(this);

        initView();
    }

    private void initView(){
        _listView = (ListView)findViewById(R.id.change_location_datalist);
        LinearLayout mlinearLayout = (LinearLayout)findViewById(R.id.change_location_indicator);
        _back = (ImageButton)findViewById(R.id.change_location_title_btn_back);
        _back.setOnClickListener(this);

        initResId(R.layout.item_change_location, R.id.change_location_item_name, R.layout.dialog_minefriend_text,
                R.id.change_location_item_alphabar, _listView, mlinearLayout);
        setColor(getResources().getColor(R.color.mine_friend_indicator), getResources().getColor(R.color.mine_friend_layout));
        // setData always creates both lists, though they can be empty or only partly filled if the
        // asset cannot be read or parsed.
        setData();

        if(_letters != null && _CLDataList != null) {
            initData(_letters, _CLDataList, this);
            // Tries the cached location first; a network locate is only started when the user taps
            // the retry entry.
            getLocationDataByLocal();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        BaseActivity.showGuestureDialog(this);
    }

    private void getLocationDataByLocal(){
        _logic.getLocalLocationData(new LocationChangeLogic.GetLocationCallBack() {
            @Override
            public void onSucc(ChangeLocationData data) {
                SwitchLogger.d(TAG, "get location by local succ");
                addSuccView(data);
            }

            @Override
            public void onFail() {
                SwitchLogger.d(TAG, "get location by local fail");
                // The header is also removed inside addFailView, so this removal is repeated.
                _listView.removeHeaderView(_headView);
                addFailView();
            }
        });
    }

    private void getLocationDataByNet(){
        _logic.getLocation(new LocationChangeLogic.GetLocationCallBack() {
            @Override
            public void onSucc(ChangeLocationData data) {
                SwitchLogger.d(TAG, "get location by net succ");
                addSuccView(data);
            }

            @Override
            public void onFail() {
                SwitchLogger.d(TAG, "get location by net fail");
                _listView.removeHeaderView(_headView);
                addFailView();
            }
        });
    }

    /**
     * Inserts the current-city heading and a placeholder entry with no code at index 0, and sets
     * the flag so a later tap on row 0 retries. For example, headings [A, B] become [current-city,
     * A, B].
     */
    private void addFailView(){
        _isFail = true;
        _listView.removeHeaderView(_headView);
        _letters.add(0, "当前定位城市");
        ChangeLocationData data = new ChangeLocationData();
        data.setCity("当前定位失败，点击重试");
        data.setLetter(_letters.get(0));
        _CLDataList.add(0, data);
        updateData(_CLDataList, _letters);
    }

    /**
     * Same insertion as the failure case, but the entry comes from the lookup and carries both the
     * city name and the server code, so row 0 can be chosen like any city.
     */
    private void addSuccView(ChangeLocationData data){
        _isFail = false;
        _listView.removeHeaderView(_headView);
        _letters.add(0, "当前定位城市");
        data.setLetter("当前定位城市");
        _CLDataList.add(0, data);

        updateData(_CLDataList, _letters);
    }

    /**
     * Undoes the index 0 insertion made by addFailView, then rebuilds the list through initData.
     * It must only run while index 0 holds that inserted entry, or a real group and city would be
     * dropped.
     */
    private void addLoadingView(){
        _listView.removeHeaderView(_headView);
        _letters.remove(0);
        _CLDataList.remove(0);
        initData(_letters, _CLDataList, this);
    }

    /**
     * While the header is shown, row 0 is the header and later rows are offset by one. For
     * example, position 3 maps to entry 2. Without the header, row 0 is the current-city entry. A
     * failed entry there triggers a retry; otherwise a tap stores the entry's code and city and
     * closes the activity.
     */
    @Override
    public void itemClick(int position){
        super.itemClick(position);
        if(position == 0 && _listView.getHeaderViewsCount() > 0) {
            return;
        }
        if(position == 0 && _isFail) {
            SwitchLogger.d(TAG, "request location info");
            addLoadingView();
            getLocationDataByNet();
            return;
        } else {
            if(_listView.getHeaderViewsCount() > 0) {
                SwitchLogger.e(TAG, "listview has headview position --");
                position = position - 1;
            }
            // Only the upper bound is checked; positions past the last entry are ignored.
            if(position < _CLDataList.size()) {
                _code = _CLDataList.get(position).getCode();
                _city = _CLDataList.get(position).getCity();
                SwitchLogger.d(TAG, "code:" + _code);
                finish();
            }
        }
    }

    /**
     * Only when the adapter is being set does it inflate a fresh header and start its animation;
     * the cast requires the loading drawable to be an animation list.
     */
    @Override
    public void beforeRefreshAdapter(List<ChangeLocationData> data,
                                      ListView listView, boolean isSetAdapter){
        super.beforeRefreshAdapter(data, listView, isSetAdapter);
        if(isSetAdapter){
            // 设置顶部视图
            _headView = getLayoutInflater().inflate(
                    R.layout.item_change_location_head, null);
            _loading = (ImageView)_headView.findViewById(R.id.change_location_head_loadingIV);
            _loading.setBackgroundResource(R.drawable.loading);
            AnimationDrawable rocketAnimation = (AnimationDrawable) _loading.getBackground();
            rocketAnimation.start();
            _listView.addHeaderView(_headView);
        }
    }

    /**
     * Fresh lists are created on each call, so earlier data is discarded; an unreadable asset
     * leaves them empty and shows a tip.
     */
    private void setData(){
        _letters = new ArrayList<String>();
        _CLDataList = new ArrayList<ChangeLocationData>();
        StringBuffer sb = getData();
        if(sb != null){
            String json = sb.toString();
            parseData(json);
        } else {
            Tip.show(this, "获取数据错误");
        }
    }

    /**
     * Expects an array of groups, each with "groupname" and a "members" array of objects with
     * "code" and "name". For example, [{"groupname":"A","members":[{"code":"1","name":"X"}]}]
     * yields headings [A] and one entry X with code 1 under A. Heading index i matches group i
     * because each heading is appended before its members. A JSON error stops parsing and keeps
     * the groups read so far.
     */
    private void parseData(String json){
        try {
            JSONArray data = new JSONArray(json);
            for(int i = 0; i < data.length(); i++){
                JSONObject group = data.getJSONObject(i);
                _letters.add(group.getString("groupname"));
                JSONArray members = group.getJSONArray("members");
                for(int j = 0; j < members.length(); j++){
                    JSONObject city = members.getJSONObject(j);
                    ChangeLocationData changeLocationData = new ChangeLocationData();
                    changeLocationData.setCode(city.getString("code"));
                    changeLocationData.setCity(city.getString("name"));
                    changeLocationData.setLetter(_letters.get(i));
                    _CLDataList.add(changeLocationData);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.change_location_title_btn_back:
                finish();
                break;
        }
    }

    /**
     * Always reports RESULT_OK, even after the back button, in which case the city and code extras
     * are null. The exit animation is set after super.finish so it applies to this closing.
     */
    @Override
    public void finish(){
        Intent intent = new Intent();
        intent.putExtra("city", _city);
        intent.putExtra("code", _code);
        setResult(RESULT_OK, intent);
        super.finish();
        overridePendingTransition(R.anim.slide_keep_still, R.anim.slide_up_out);
    }

    /**
     * Reads the asset in 1024-character chunks into one buffer. Any exception, such as a missing
     * asset, returns null instead of partial text.
     */
    public StringBuffer getData(){
        StringBuffer json = new StringBuffer();
        InputStreamReader isr = null ;
        try {
            AssetManager am = getResources().getAssets();
            isr = new InputStreamReader(am.open("citys.json"));
            BufferedReader br = new BufferedReader(isr);
            char[] tempchars = new char[1024];
            int charread = 0;
            while ((charread = br.read(tempchars))!=-1){
                json.append(tempchars, 0, charread);
            }
            return json;
        } catch (Exception e1) {
             e1.printStackTrace();
        }
        return null;
    }
}
