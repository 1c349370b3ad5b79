/*
 * Does the non-UI work of group creation for one activity: it sizes the header image, caches the
 * device location and posts the create request. createGroup builds form parameters from the
 * account, icon URL, name, join-check flag and any cached location, posts them on a new thread,
 * and hands the outcome back through a Handler to CreateGroupCallback. On ret 0 it parses the new
 * group and stores it locally. It also reports a statistics event before calling success. The
 * location fields stay null until locationSuccess runs, so initLocation has to be called early for
 * them to be sent.
 */
package com.obrabex.apps.guimiquan.group.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.group.info.GroupInfo;
import com.obrabex.apps.guimiquan.message.model.LatestMsgEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimishuo.R;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupCreateLogic {
	
	/**
	 * These what codes carry the result from the worker thread to the handler.
	 */
	public static final int CREATE_GROUP_SUCC = 1;
	public static final int CREATE_GROUP_FAIL = 2;
	
	private Activity activity;
	
	/**
	 * Set by locationSuccess and read by the request thread and reportMta; a null value leaves the
	 * matching parameter out.
	 */
	private String address = null;
	private String city = null;
	
	private String lat = null;
	private String lng = null;
	
	public GroupCreateLogic(Activity activity){
		this.activity = activity;
	}
	
	public void initHeadIconLayout(){
		ImageView headIcon = (ImageView) activity.findViewById(R.id.talk_group_head_icon);
		
		int screen_width = DeviceInfo.getScreenWidth(activity); 
		// 高度限制在850以内
		int height = Math.min((int)(screen_width * (396.0f/720.0f)), 850);
		
		ULog.d("screenWidth="+screen_width+"  height="+height);
		android.view.ViewGroup.LayoutParams para = headIcon.getLayoutParams();
		para.height = height;
		
		headIcon.setLayoutParams(para);
	}
	
	public void createGroup(final String fileName , final String name , final boolean joinCheck , final CreateGroupCallback callback){

		// The Handler is created on the calling thread and uses that thread's Looper, so the
		// callbacks run there while the worker only sends messages.
		final Handler handler =  new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
				case CREATE_GROUP_SUCC:
					reportMta();
					callback.success((GroupInfo)msg.obj);
					break;
				case CREATE_GROUP_FAIL:
					callback.fail(msg.arg1, (String)msg.obj);
					break;
				default:
					break;
				}
				
			}
		};

		(new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				String CREATE_GROUP_URL = ServerCfg.HOST + "/mobi/v6/group/group_build.json";

				Map<String,String> params =new HashMap<String, String>();
				params.put("auth", (new LoginBusiness(activity)).getAccount().getAuth());
				params.put("pauth", (new LoginBusiness(activity)).getAccount().getPauth());
				params.put("icon", fileName);
				params.put("name", name);
				// The join-check flag is sent as "1" or "0".
				params.put("joinCheck", joinCheck ? "1" : "0");
				if(address != null){
					params.put("addr", address);
				}
				if(city != null){
					params.put("city", city);
				}
				// The coordinates are sent only as a pair.
				if(lng != null && lat != null){
					params.put("lat", lat);
					params.put("lng", lng);
				}
				
				try{
					String result = GmqHttpUtil.post(activity, CREATE_GROUP_URL, params);
					// An empty reply, a network error or a parse error sends a fail message that
					// carries no server code or text.
					if(result != null && !"".equals(result)){
		
						JSONObject json = new JSONObject(result);
						int ret = json.getInt("ret");
						if(ret == 0){
							// The group is saved locally before the success message is sent, so it
							// is already stored when the callback opens the chat.
							GroupInfo group = parseGroupInfoAfterCreate(json);
							save(group, joinCheck);//本地保存
							handler.obtainMessage(CREATE_GROUP_SUCC,group).sendToTarget();
							
						}else{
							Message msg = handler.obtainMessage(CREATE_GROUP_FAIL);
							msg.arg1 = ret;
							// If "msg" is missing, getString throws and the catch sends a plain
							// failure, which drops ret.
							msg.obj = json.getString("msg");
							msg.sendToTarget();
						}
					}else{
						handler.obtainMessage(CREATE_GROUP_FAIL).sendToTarget();
					}
				}catch(Exception ex){
					ex.printStackTrace();
					handler.obtainMessage(CREATE_GROUP_FAIL).sendToTarget();
				}
			}
		})).start();
		
	}
	
	/**
	 * Adds the new group to MineGroupModel with its id, name, icon, owner and the join-check flag.
	 * It then gives the group a latest-message entry in TalkModel holding an empty string and the
	 * current time.
	 */
	private void save(GroupInfo groupInfo , boolean joinCheck){
		// 我的群闺蜜加群
		MineGroupEntity mineGroupEntity = new MineGroupEntity(groupInfo.getGroupId(), 
				groupInfo.getGroupName(), 
				1, 
				groupInfo.getIconUrl(), 
				groupInfo.getOwnId(), 
				true,
				joinCheck);
		MineGroupModel.getInstance(activity).addGroupEntity(mineGroupEntity);
		// 创建群闺蜜后设置该群的最新消息
		TalkModel.instance().setLatestMsg(
				new LatestMsgEntity(groupInfo.getGroupId() , "", System.currentTimeMillis(), 0, 1));
	}
	public static interface CreateGroupCallback{
		public void success(GroupInfo groupInfo);
		public void fail(int ret , String msg);
	}

	
	
	/**
	 * Sends the same optional location fields as the request under the event "v210_group_num"; it
	 * runs only on the success path of the handler.
	 */
	private void reportMta(){
		Properties prop = new Properties();
		
		if(address != null){
			prop.put("addr", address);
		}
		if(city != null){
			prop.put("city", city);
		}
		if(lng != null && lat != null){
			prop.put("lat", lat);
			prop.put("lng", lng);
		}
		MtaNewCfg.count(activity, "v210_group_num",prop);
	}
	/**
	 * Every data field read here is required, and a missing one throws, so the request fails
	 * without a code. The location object is optional, but when present it must carry addr and
	 * cityCode.
	 */
	private GroupInfo parseGroupInfoAfterCreate(JSONObject json) throws JSONException {
		GroupInfo group = new GroupInfo();
		JSONObject data = json.getJSONObject("data");
		group.setGroupId(data.getString("id"));
		group.setGroupNum(data.getString("groupNum"));
		group.setOwnerId(data.getString("masterId"));
		group.setGroupName(data.getString("name"));
		group.setIconUrl(data.getString("icon"));
		group.setGroupAudioUrl(data.getString("voice"));
		group.setGroupAudioLength(data.getLong("voiceLength"));
		group.setGroupAnnouncement(data.getString("announcement"));
		
		JSONObject location = data.optJSONObject("location");
		if(location != null){
			// [location]//群地址信息对象
			group.setGroupLocation(location.getString("addr"));// 地址
			group.setGroupLocationCityCode(location.getString("cityCode"));// 城市码
		}
		return group;
	}
	
	/**
	 * Starts the error screen with code 0, which shows the default button text.
	 */
	public void startGroupCreateErrorActivity(){
		Intent intent = new Intent(this.activity,GroupCreateErrorActivity.class);
		intent.putExtra(GroupCreateErrorActivity.INTENT_KEY_TYPE, 0);//另外的错误
		this.activity.startActivity(intent);

	}
	
	/**
	 * Uses the last known location when there is one. Otherwise it makes one locate request,
	 * applies the result only while the activity is not finishing, and leaves the fields null on
	 * failure.
	 */
	public void initLocation(){
		final LocationManager locationManager = LocationManager.getInstance();
		locationManager.init(activity.getApplicationContext());
		
		VLocation l = locationManager.getLastLocation();
		if(null != l){
			locationSuccess(l);
		}else {
			locationManager.locate(new LocationManager.CallBack() {
				@Override
				public void onSucc(VLocation location) {
					
					if(activity != null && !activity.isFinishing()){
						locationSuccess(location);
					}
				}
				
				@Override
				public void onFail() {
				}
			});
		}
	}
	private void locationSuccess(VLocation location){
		// A partial location is ignored, so all four fields stay as they were.
		if(!location.isSucc()){
			ULog.d("have not got all location data");
			return;
		}
		String city = location.getCity() == null ? "" : location.getCity();
		String distrit = location.getDistrit() == null ? "" : location.getDistrit();
		// Null parts count as empty, so a city with no district gives just the city name, and no
		// city and no district give "". The city field itself keeps the raw value and so may stay
		// null and be left out.
		String address = city+distrit;
		ULog.d(" address :"+address+",location："+location.getLon()+"_"+ location.getLat());
		this.address = address;
		this.city = location.getCity();
		
		// The coordinates are turned into strings by concatenation.
		this.lat = location.getLat() + "";
		this.lng = location.getLon() + "";
	}
}
