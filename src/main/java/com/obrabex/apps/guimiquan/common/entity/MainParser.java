/*
 * Converts server JSON into the app's feed, post, topic, reply and profile entities.
 * parseMainEntity puts an optional pinned item first, then sends each element of "data" through
 * parseOneMainEntity, which picks a post, topic, focus-topic, group, image-advert or heart-hole
 * parser by the itemType and type codes. The topic parsers reuse the post parsers and add the
 * "extra" block. The getInt, getBoolean and getString helpers at the end turn a missing key into
 * 0, false or an empty string, while direct getJSONObject, getString and getDouble calls throw
 * JSONException. The static set is shared across calls and makes getRandom's picks depend on
 * earlier picks in the same process.
 */
package com.obrabex.apps.guimiquan.common.entity;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.Alog;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailPojo;
import com.obrabex.apps.guimiquan.mine.mySpeech.MySpeechReplyEntity;
import com.obrabex.apps.guimiquan.mine.mySpeech.MySpeechReplyEntityAuthor;
import com.obrabex.apps.guimiquan.mine.mySpeech.MySpeechReplyEntityReply;
import com.obrabex.apps.guimiquan.zone.GuimiShop;
import com.obrabex.apps.guimiquan.zone.ZoneEntity;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainParser {

	/**
	 * Background indexes 0 to 15 that getRandom has already handed out. It is shared by every
	 * caller and is cleared once all 16 values have been used.
	 */
	private static Set<Integer> set = new TreeSet<Integer>();

	/**
	 * 
	 * @Title: parseMainEntity
	 * @Description: json obtain main entity
	 * @return List<MainEntity>
	 */
	public static List<MainEntity> parseMainEntity(JSONObject jsonObj) throws NumberFormatException, JSONException {
		// The pinned system item is added before the loop, so when present it is always at index
		// 0.
		List<MainEntity> items = new ArrayList<MainEntity>();
		if (jsonObj.has("pin")) {
			MainSystemItemEntity systemItemEntity = parserSystemItemEntity(jsonObj.getJSONObject("pin"));
			MainEntity mainEntity = new MainEntity(systemItemEntity);
			items.add(mainEntity);
		}

		// "data" is required: if it is missing, getJSONArray throws and the whole list is lost,
		// including an already parsed pin.
		JSONArray postDataArray = jsonObj.getJSONArray("data");
		for (int i = 0; i < postDataArray.length(); i++) {
			JSONObject json = postDataArray.getJSONObject(i);
			MainEntity entity = parseOneMainEntity(json);
			// A null result means an unknown itemType or type; such elements are dropped, so the
			// list can be shorter than the array plus the pin.
			if (entity != null) {
				items.add(entity);
			}
		}
		return items;
	}

	public static MainEntity parseOneMainEntity(JSONObject json) throws NumberFormatException, JSONException {
		MainEntity entity = null;
		// optInt yields 0 when itemType is missing or not numeric, so such elements fall into the
		// ordinary 0/1 branch. For example, {"type":"1"} with no itemType is parsed as a topic.
		int adsId = json.optInt("itemType");

		// Codes 2 and 3 reuse the same topic and post parsers as ordinary items; those parsers
		// copy itemType onto the entity they return.
		if (adsId == 2) {// 广告话题
			entity = new MainEntity(parserOneTopicEntity(json));
		} else if (adsId == 3) {// 广告贴子
			entity = new MainEntity(parseOneMainPostEntity(json));
		} else if (adsId == 4) {// 图片广告
			MainImageAdvertEntity imageAdvert = parserImageAdvertEntity(json);
			entity = new MainEntity(imageAdvert);
		} else if (adsId == 5) {// 广蜜部落

			MainGroupEntity groupEntity = parseOneGroupEntity(json);
			entity = new MainEntity(groupEntity);
		} else if (adsId == 7) {// 重点贴子
			entity = new MainEntity(parserOneFocusTopicEntity(json));
			// The wrapper's item type is forced to 7 here; the inner topic entity also receives
			// itemType from the JSON.
			entity.setItemType(7);
		} else if (adsId == 0 || adsId == 1) {

			// type is parsed through getInt, so an unparseable value becomes 0 and the element is
			// treated as a normal post.
			int type = getInt(json, "type");
			switch (type) {
			case 0: // normal post
			case 2: // topic follow post
				entity = new MainEntity(parseOneMainPostEntity(json));
				break;
			case 1: // main topic post
				entity = new MainEntity(parserOneTopicEntity(json));
				break;
			case 3:
				entity = new MainEntity(parseOnHeartHoleEntity(json));
				break;
			// Any other type leaves entity null. itemType values such as 6, or any value above 7,
			// also skip every branch and return null.
			default:
				break;
			}
		}
		return entity;

	}

	/**
	 * 
	 * @Title: parseOneGroupEntity
	 * @Description: parse group entity
	 * @return MainGroupEntity
	 */
	private static MainGroupEntity parseOneGroupEntity(JSONObject json) throws NumberFormatException, JSONException {

		// Every field here, including master.name, is required; a missing key throws
		// JSONException. Only the master's name is kept.
		MainGroupEntity entity = new MainGroupEntity();

		entity.setId(json.getString("id"));
		entity.setName(json.getString("name"));
		entity.setIcon(json.getString("icon"));

		JSONObject masterObtain = json.getJSONObject("master");

		entity.setMaster(masterObtain.getString("name"));

		return entity;

	}

	/**
	 * 
	 * @Title: parseOnHeartHoleEntity
	 * @Description: parse heart hole entity
	 * @return MainHeartHoleEntity
	 */
	public static MainHeartHoleEntity parseOnHeartHoleEntity(JSONObject json) throws NumberFormatException,
			JSONException {
		// id, img, title, desc, label and read are required, while category and ispin use
		// optString and default to an empty string.
		MainHeartHoleEntity entity = new MainHeartHoleEntity();
		entity.setTid(json.getString("id"));
		entity.setIcon(json.getString("img"));
		entity.setTitle(json.getString("title"));
		entity.setDesc(json.getString("desc"));
		entity.setLabel(json.getString("label"));
		entity.setReadNum(json.getString("read"));
		entity.setCategory(json.optString("category"));
		entity.setIsPin(json.optString("ispin"));
		// A background index is drawn only for a non-empty category; otherwise cateGoryBg is not
		// set here and getRandom's set is not touched.
		if (entity.getCategory() != null && !entity.getCategory().equals("")) {

			entity.setCateGoryBg(getRandom());
		}

		return entity;
	}

	/**
	 * Returns a value from 0 to 15 that is not yet in set, so consecutive calls give distinct
	 * values until all 16 are used, and then the cycle restarts. For example, after picks 3 and 7,
	 * the loop retries until it draws some value other than 3 or 7.
	 */
	private static int getRandom() {
		int num;
		while (true) {
			// A new Random is created on every attempt; the loop just keeps drawing until an
			// unused value turns up.
			num = new Random().nextInt(16);
			// The reset is checked inside the loop before the membership test; once all 16 values
			// are taken, no draw could pass the test without it, and the loop would never end.
			if (set.size() >= 16) {
				set.clear();
			}

			if (!set.contains(num)) {
				break;
			}
		}
		set.add(num);
		return num;
	}

	/**
	 * Mirrors parserOneTopicEntity, but the post part comes from parseOneMainFocusPostEntity, so
	 * the date is taken from "focusTime" and the "friend" block is kept.
	 */
	public static MainTopicEntity parserOneFocusTopicEntity(JSONObject json) throws NumberFormatException,
			JSONException {

		MainPostEntity post = parseOneMainFocusPostEntity(json);
		PostTopicExtraEntity extra = null;
		if (json.has("extra")) {
			JSONObject extraObj = json.getJSONObject("extra");
			int follows = getInt(extraObj, "follows");
			int focuses = getInt(extraObj, "focuses");
			boolean isHot = getBoolean(extraObj, "hottopic");
			String topicName = getString(extraObj, "topic");
			String topicIcon = getString(extraObj, "img");

			int hotFollows = getInt(extraObj, "hotFollows");
			// optLong yields 0 when lastFollow is absent.
			long lastFollow = extraObj.optLong("lastFollow");

			extra = new PostTopicExtraEntity(follows, focuses, isHot, topicName, topicIcon, lastFollow);
			// hotFollows is not a constructor argument, so it is assigned on the new extra object
			// afterwards.
			extra.hotFollows = hotFollows;
		}

		// extra stays null when the element has no "extra" key, and that null is passed on to
		// toMainTopicEntity.
		MainTopicEntity topicEntity = post.toMainTopicEntity(extra);

		// label, itemType and advertiseId are also set on the returned topic entity, not only on
		// the post it was built from.
		topicEntity.setLabel(json.optInt("label"));

		topicEntity.setItemType(json.optInt("itemType"));

		topicEntity.setAdvertiseId(json.optString("advertiseId"));

		return topicEntity;
	}

	/**
	 * Same steps as parseOneMainPostEntity, with two differences: the date comes from "focusTime",
	 * and a "friend" object is parsed and passed to the seven-argument addData.
	 */
	public static MainPostEntity parseOneMainFocusPostEntity(JSONObject json) throws NumberFormatException,
			JSONException {

		String tid = getString(json, "tid");
		String content = getString(json, "content");
		String dateLine = getString(json, "focusTime");
		int type = getInt(json, "type");
		boolean isDeleted = getBoolean(json, "deleted");
		boolean isBusinessThread = getBoolean(json, "isBusiness");
		boolean isPin = getBoolean(json, "isPin");
		String classid = getString(json, "classid");

		MainPostEntity mpe = new MainPostEntity(tid, content, dateLine, isBusinessThread, isPin, isDeleted, classid);

		mpe.setLabel(json.optInt("label"));

		mpe.setItemType(json.optInt("itemType"));

		String advertiseId = json.optString("advertiseId");

		mpe.setAdvertiseId(advertiseId);

		// Sections missing from the JSON leave these default-constructed entities in place, so
		// addData gets a non-null value for all of them except location. Location stays null when
		// absent, and images become an empty list.
		PostFriendEntity friendEntity = new PostFriendEntity();
		PostAuthorEntity authorEntity = new PostAuthorEntity();
		PostLastPostEntity lastPostEntity = new PostLastPostEntity();
		PostStatusEntity statusEntity = new PostStatusEntity();
		PostMyEntity myEntity = new PostMyEntity();
		PostLocationEntity locationEntity = null;
		List<PostImgEntity> imgEntitys = new ArrayList<PostImgEntity>();

		if (json.has("author")) {
			JSONObject author = json.getJSONObject("author");
			String id = getString(author, "id");
			String nickname = getString(author, "nickname");
			String icon = getString(author, "icon");
			String remark = getString(author, "remark");
			int level = getInt(author, "level");
			boolean isBusiness = getBoolean(author, "isBusiness");
			// A non-empty remark replaces the nickname, so the displayed name is the remark
			// whenever one is set.
			if (remark != null && !remark.equals("")) {
				nickname = remark;
			}
			authorEntity = new PostAuthorEntity(id, nickname, icon, level, isBusiness);
		}
		if (json.has("friend")) {
			JSONObject friend = json.getJSONObject("friend");

			String id = getString(friend, "id");
			String nickname = getString(friend, "nickname");
			String icon = getString(friend, "icon");
			String remark = getString(friend, "remark");
			int level = getInt(friend, "level");
			boolean isBusiness = getBoolean(friend, "isBusiness");
			if (remark != null && !remark.equals("")) {
				nickname = remark;
			}
			friendEntity = new PostFriendEntity(id, nickname, icon, level, isBusiness);
		}

		if (json.has("lastpost")) {
			JSONObject lastpostObj = json.getJSONObject("lastpost");
			String poster = getString(lastpostObj, "poster");
			String posttime = getString(lastpostObj, "posttime");
			lastPostEntity = new PostLastPostEntity(poster, posttime);
		}

		if (json.has("status")) {
			JSONObject statusObj = json.getJSONObject("status");
			int views = getInt(statusObj, "views");
			int replies = getInt(statusObj, "replies");
			int collects = getInt(statusObj, "collects");
			int feeds = getInt(statusObj, "feeds");
			int good = getInt(statusObj, "good");
			int hot = getInt(statusObj, "hotScore");// 甜度值
			statusEntity = new PostStatusEntity(views, replies, collects, feeds, good, hot);
		}
		if (json.has("imgs")) {
			JSONArray images = json.getJSONArray("imgs");
			for (int i = 0; i < images.length(); i++) {
				JSONObject jsonTmp = images.getJSONObject(i);
				String image = getString(jsonTmp, "filename");
				boolean isGif = getBoolean(jsonTmp, "isGif");
				boolean isLong = getBoolean(jsonTmp, "isLong");
				int width = getInt(jsonTmp, "width");
				int height = getInt(jsonTmp, "height");
				// size is kept only when isLarge is positive. For example, size 2048 with isLarge
				// 1 stays 2048, but with isLarge 0 or no isLarge it becomes 0.
				int isLonger = 0;
				int size = jsonTmp.optInt("size");
				isLonger = jsonTmp.optInt("isLarge");
				if (isLonger <= 0) {
					size = 0;
				}
				PostImgEntity imgEntity = new PostImgEntity(image, isGif, isLong, width, height, size);
				imgEntitys.add(imgEntity);
			}
		}
		if (json.has("my")) {
			JSONObject my = json.getJSONObject("my");
			boolean isCollected = getBoolean(my, "isCollect");
			boolean isFocused = getBoolean(my, "isFocused");
			boolean isOwned = getBoolean(my, "isOwned");
			boolean isVotedGood = getBoolean(my, "isVotedGood");
			myEntity = new PostMyEntity(isCollected, isFocused, isOwned, isVotedGood);
		}

		if (json.has("location")) {
			JSONObject location = json.getJSONObject("location");
			String address = getString(location, "addr");
			String cityCode = getString(location, "cityCode");
			// Inside "location", the nested "loc" object and its numeric lat and lng are required;
			// if any is missing, the whole post fails with JSONException.
			JSONObject loc = location.getJSONObject("loc");
			double lat = loc.getDouble("lat");
			double lng = loc.getDouble("lng");
			locationEntity = new PostLocationEntity(cityCode, address, lat, lng);
		}

		// Only type 2 is changed into a topic follow post, and only when an "extra" block supplies
		// parentid and topic; any other type is left as built.
		switch (type) {
		case 2: // topic follow post
			if (json.has("extra")) {
				JSONObject extra = json.getJSONObject("extra");
				String topic = getString(extra, "topic");
				String parentid = getString(extra, "parentid");
				mpe.changeToTopicFollowPost(parentid, topic);
			}
			break;
		default:
			break;
		}

		if (json.has("at")) {
			JSONArray atArray = json.getJSONArray("at");
			List<GmsAtFriendsEntity> atFriendsList = new ArrayList<GmsAtFriendsEntity>();
			for (int i = 0; i < atArray.length(); i++) {
				JSONObject atObject = atArray.getJSONObject(i);
				// At-mention entries are read with JsonParamAnalyze.getString, not the local
				// getString.
				String uid = JsonParamAnalyze.getString(atObject, "id");
				String userName = JsonParamAnalyze.getString(atObject, "name");
				String remark = JsonParamAnalyze.getString(atObject, "remark");
				GmsAtFriendsEntity atFriendsEntity = new GmsAtFriendsEntity(uid, userName, remark);
				atFriendsList.add(atFriendsEntity);
			}
			mpe.setAtFriendsList(atFriendsList);
		}

		// addData runs last, after the optional type-2 change and the mention list, so it receives
		// every section built above.
		mpe.addData(friendEntity, authorEntity, lastPostEntity, statusEntity, myEntity, locationEntity, imgEntitys);

		return mpe;

	}

	/**
	 * 
	 * @Title: parseOneMainPostEntity
	 * @Description: parse main post entity
	 * @return MainPostEntity
	 */
	public static MainPostEntity parseOneMainPostEntity(JSONObject json) throws NumberFormatException, JSONException {

		// Shared by the feed, by the topic parser and by parseOneReplyPojo for a reply's thread.
		// Scalar fields go through the lenient helpers, so missing tid, content or dateline become
		// empty strings.
		String tid = getString(json, "tid");
		String content = getString(json, "content");
		String dateLine = getString(json, "dateline");
		int type = getInt(json, "type");
		boolean isDeleted = getBoolean(json, "deleted");
		boolean isBusinessThread = getBoolean(json, "isBusiness");
		boolean isPin = getBoolean(json, "isPin");
		String classid = getString(json, "classid");

		MainPostEntity mpe = new MainPostEntity(tid, content, dateLine, isBusinessThread, isPin, isDeleted, classid);

		mpe.setLabel(json.optInt("label"));

		mpe.setItemType(json.optInt("itemType"));

		String advertiseId = json.optString("advertiseId");

		mpe.setAdvertiseId(advertiseId);

		// Unlike the focus variant, no friend entity is built; the six-argument addData is used
		// below.
		PostAuthorEntity authorEntity = new PostAuthorEntity();
		PostLastPostEntity lastPostEntity = new PostLastPostEntity();
		PostStatusEntity statusEntity = new PostStatusEntity();
		PostMyEntity myEntity = new PostMyEntity();
		PostLocationEntity locationEntity = null;
		List<PostImgEntity> imgEntitys = new ArrayList<PostImgEntity>();

		if (json.has("author")) {
			JSONObject author = json.getJSONObject("author");
			String id = getString(author, "id");
			String nickname = getString(author, "nickname");
			String icon = getString(author, "icon");
			String remark = getString(author, "remark");
			int level = getInt(author, "level");
			boolean isBusiness = getBoolean(author, "isBusiness");
			// The remark overrides the nickname here as well, when it is non-empty.
			if (remark != null && !remark.equals("")) {
				nickname = remark;
			}
			authorEntity = new PostAuthorEntity(id, nickname, icon, level, isBusiness);
		}

		if (json.has("lastpost")) {
			JSONObject lastpostObj = json.getJSONObject("lastpost");
			String poster = getString(lastpostObj, "poster");
			String posttime = getString(lastpostObj, "posttime");
			lastPostEntity = new PostLastPostEntity(poster, posttime);
		}

		if (json.has("status")) {
			JSONObject statusObj = json.getJSONObject("status");
			int views = getInt(statusObj, "views");
			int replies = getInt(statusObj, "replies");
			int collects = getInt(statusObj, "collects");
			int feeds = getInt(statusObj, "feeds");
			int good = getInt(statusObj, "good");
			int hot = getInt(statusObj, "hotScore");// 甜度值
			statusEntity = new PostStatusEntity(views, replies, collects, feeds, good, hot);
		}
		if (json.has("imgs")) {
			JSONArray images = json.getJSONArray("imgs");
			for (int i = 0; i < images.length(); i++) {
				JSONObject jsonTmp = images.getJSONObject(i);
				String image = getString(jsonTmp, "filename");
				boolean isGif = getBoolean(jsonTmp, "isGif");
				boolean isLong = getBoolean(jsonTmp, "isLong");
				int width = getInt(jsonTmp, "width");
				int height = getInt(jsonTmp, "height");
				int isLonger = 0;
				// Same rule as in the focus parser: a size is reported only for images flagged
				// isLarge with a positive value.
				int size = jsonTmp.optInt("size");
				isLonger = jsonTmp.optInt("isLarge");
				if (isLonger <= 0) {
					size = 0;
				}
				PostImgEntity imgEntity = new PostImgEntity(image, isGif, isLong, width, height, size);
				imgEntitys.add(imgEntity);
			}
		}
		if (json.has("my")) {
			JSONObject my = json.getJSONObject("my");
			boolean isCollected = getBoolean(my, "isCollect");
			boolean isFocused = getBoolean(my, "isFocused");
			boolean isOwned = getBoolean(my, "isOwned");
			boolean isVotedGood = getBoolean(my, "isVotedGood");
			myEntity = new PostMyEntity(isCollected, isFocused, isOwned, isVotedGood);
		}
		if (json.has("location")) {
			JSONObject location = json.getJSONObject("location");
			String address = getString(location, "addr");
			String cityCode = getString(location, "cityCode");
			// "loc" with numeric lat and lng is required whenever "location" is present.
			JSONObject loc = location.getJSONObject("loc");
			double lat = loc.getDouble("lat");
			double lng = loc.getDouble("lng");
			locationEntity = new PostLocationEntity(cityCode, address, lat, lng);
		}

		// Type 2 with an "extra" block becomes a topic follow post that points at parentid.
		switch (type) {
		case 2: // topic follow post
			if (json.has("extra")) {
				JSONObject extra = json.getJSONObject("extra");
				String topic = getString(extra, "topic");
				String parentid = getString(extra, "parentid");
				mpe.changeToTopicFollowPost(parentid, topic);
			}
			break;
		default:
			break;
		}

		if (json.has("at")) {
			JSONArray atArray = json.getJSONArray("at");
			List<GmsAtFriendsEntity> atFriendsList = new ArrayList<GmsAtFriendsEntity>();
			for (int i = 0; i < atArray.length(); i++) {
				JSONObject atObject = atArray.getJSONObject(i);
				String uid = JsonParamAnalyze.getString(atObject, "id");
				String userName = JsonParamAnalyze.getString(atObject, "name");
				String remark = JsonParamAnalyze.getString(atObject, "remark");
				GmsAtFriendsEntity atFriendsEntity = new GmsAtFriendsEntity(uid, userName, remark);
				atFriendsList.add(atFriendsEntity);
			}
			mpe.setAtFriendsList(atFriendsList);
		}

		mpe.addData(authorEntity, lastPostEntity, statusEntity, myEntity, locationEntity, imgEntitys);
		return mpe;
	}

	/**
	 * Builds the plain post first, then reads the topic counters from "extra" and converts the
	 * post into a MainTopicEntity.
	 */
	public static MainTopicEntity parserOneTopicEntity(JSONObject json) throws NumberFormatException, JSONException {

		MainPostEntity post = parseOneMainPostEntity(json);
		PostTopicExtraEntity extra = null;
		if (json.has("extra")) {
			JSONObject extraObj = json.getJSONObject("extra");
			int follows = getInt(extraObj, "follows");
			int focuses = getInt(extraObj, "focuses");
			boolean isHot = getBoolean(extraObj, "hottopic");
			String topicName = getString(extraObj, "topic");
			String topicIcon = getString(extraObj, "img");

			// hotFollows is read with the lenient getInt, so it is 0 when absent.
			int hotFollows = getInt(extraObj, "hotFollows");
			long lastFollow = extraObj.optLong("lastFollow");

			extra = new PostTopicExtraEntity(follows, focuses, isHot, topicName, topicIcon, lastFollow);
			extra.hotFollows = hotFollows;
		}

		// extra is null when the JSON has no "extra" object.
		MainTopicEntity topicEntity = post.toMainTopicEntity(extra);
		
		topicEntity.setLabel(json.optInt("label"));
		
		topicEntity.setItemType(json.optInt("itemType"));

		topicEntity.setAdvertiseId(json.optString("advertiseId"));

		return topicEntity;
	}

	/**
	 * pinFigure and link are required; a missing id gives an empty advertiseId through optString.
	 */
	public static MainSystemItemEntity parserSystemItemEntity(JSONObject json) throws JSONException {

		String pinFigure = json.getString("pinFigure");
		String link = json.getString("link");

		String advertiseId = json.optString("id");

		MainSystemItemEntity itemEntity = new MainSystemItemEntity(pinFigure, link, advertiseId);

		return itemEntity;
	}

	public static MainImageAdvertEntity parserImageAdvertEntity(JSONObject jsonObj) throws JSONException {
		// The image path is made absolute by joining ServerCfg.CDN, "/" and the relative name. For
		// example, "a.jpg" becomes CDN + "/a.jpg".
		String img = ServerCfg.CDN + "/" + jsonObj.getString("img");
		String link = jsonObj.getString("link");
		int label = jsonObj.optInt("label");
		String advertiseId = jsonObj.optString("advertiseId");
		int itemType = jsonObj.optInt("itemType");

		MainImageAdvertEntity imageAdvert = new MainImageAdvertEntity(img, link, label, advertiseId, itemType);

		return imageAdvert;
	}

	/**
	 * Each element must be a JSON object; the results are added with no null filtering, so the
	 * output has one entry per input element.
	 */
	public static List<GmsDetailPojo> parseDetailPojo(JSONArray jsonArray) throws JSONException {
		List<GmsDetailPojo> detailPojos = new ArrayList<GmsDetailPojo>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.getJSONObject(i);
			GmsDetailPojo pojo = parseDetailPojo(json);
			detailPojos.add(pojo);
		}
		return detailPojos;
	}

	public static GmsDetailPojo parseDetailPojo(JSONObject json) throws JSONException {

		String pid = getString(json, "pid");
		String content = getString(json, "content");
		String dateLine = getString(json, "dateline");
		String tid = getString(json, "tid");
		boolean isDeleted = getBoolean(json, "deleted");
		// These three flags come only from key presence: no "author" means anonymous, and the
		// presence of "reply" or "imgs" sets the matching flag even if the value is empty.
		boolean isAnony = false;
		boolean isReply = false;
		boolean hasAttachMent = false;

		if (json.has("author")) {
			isAnony = false;
		} else {
			isAnony = true;
		}

		if (json.has("reply")) {
			isReply = true;
		} else {
			isReply = false;
		}

		if (json.has("imgs")) {
			hasAttachMent = true;
		} else {
			hasAttachMent = false;
		}

		GmsDetailPojo detailPojo = new GmsDetailPojo(tid, pid, content, dateLine);

		// The flags are stored before the optional sections are parsed; the later blocks branch on
		// the same local values.
		detailPojo.setStats(isDeleted, isAnony, hasAttachMent, isReply);

		// Author details are read only for non-anonymous entries, and unlike the post parsers, no
		// remark replaces the nickname here.
		if (!isAnony) {
			JSONObject authorJson = json.getJSONObject("author");
			String nickName = getString(authorJson, "nickname");
			String uid = getString(authorJson, "id");
			String icon = getString(authorJson, "icon");
			int level = getInt(authorJson, "level");
			boolean isBusiness = getBoolean(authorJson, "isBusiness");
			detailPojo.setAuthorInfo(nickName, uid, icon, level,
					isBusiness);
		}

		if (json.has("at")) {
			List<GmsAtFriendsEntity> list = new ArrayList<GmsAtFriendsEntity>();
			JSONArray atArray = json.getJSONArray("at");
			for (int i = 0; i < atArray.length(); i++) {
				JSONObject atObject = atArray.getJSONObject(i);
				String uid = JsonParamAnalyze.getString(atObject, "id");
				String userName = JsonParamAnalyze.getString(atObject, "name");
				String remark = JsonParamAnalyze.getString(atObject, "remark");
				GmsAtFriendsEntity atFriendsEntity = new GmsAtFriendsEntity(uid, userName, remark);
				list.add(atFriendsEntity);
			}
			detailPojo.setAtFriendsEntities(list);
		}

		if (isReply) {
			// getJSONObject throws if "reply" is present but is not an object.
			JSONObject replyObject = json.getJSONObject("reply");
			String replyPid = getString(replyObject, "pid");
			String replyMsg = getString(replyObject, "content");
			boolean isReplyDeleted = getBoolean(replyObject, "deleted");
			// A reply without its own "author" object keeps an empty author name.
			String replyAuthorName = "";
			if (replyObject.has("author")) {
				JSONObject replyAuthor = replyObject.getJSONObject("author");
				replyAuthorName = getString(replyAuthor, "nickname");
			}
			detailPojo.setReplyInfo(replyPid, replyMsg, replyAuthorName, isReplyDeleted);
		}

		// An "imgs" key holding an empty array still takes this branch and sets an empty image
		// list.
		if (hasAttachMent) {
			List<PostImgEntity> imageGroups = new ArrayList<PostImgEntity>();
			JSONArray imageArray = json.getJSONArray("imgs");
			for (int j = 0; j < imageArray.length(); j++) {
				JSONObject json2 = imageArray.getJSONObject(j);
				// filename, width and height use the strict getters here, so a missing value
				// throws, unlike the lenient getInt in the post parsers.
				String fileName = json2.getString("filename");
				int width = json2.getInt("width");
				int height = json2.getInt("height");
				boolean isGif = getBoolean(json2, "isGif");
				boolean isLong = getBoolean(json2, "isLong");
				int isLonger = 0;
				int size = json2.optInt("size");
				isLonger = json2.optInt("isLarge");
				if (isLonger <= 0) {
					size = 0;
				}
				PostImgEntity group = new PostImgEntity(fileName, isGif, isLong, width, height, size);
				imageGroups.add(group);
			}
			detailPojo.setImageGrops(imageGroups);
			return detailPojo;
		}
		return detailPojo;
	}

	/**
	 * Parses every element with parseOneReplyPojo and keeps the input order; a failing element
	 * aborts the whole list with JSONException.
	 */
	public static List<MySpeechReplyEntity> parseReplyPojo(JSONArray jsonArray) throws JSONException {
		List<MySpeechReplyEntity> replyDatas = new ArrayList<MySpeechReplyEntity>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.getJSONObject(i);
			MySpeechReplyEntity pojo = parseOneReplyPojo(json);
			replyDatas.add(pojo);
		}
		return replyDatas;
	}

	public static MySpeechReplyEntity parseOneReplyPojo(JSONObject json) throws JSONException {
		MySpeechReplyEntity replyEntity = null;
		String pId = getString(json, "pid");
		String message = getString(json, "content");
		String dateLine = getString(json, "dateline");
		String tid = getString(json, "tid");
		boolean isPostDeleted = getBoolean(json, "deleted");

		// author stays null when the reply has no "author" object.
		MySpeechReplyEntityAuthor author = null;

		if (json.has("author")) {
			JSONObject authorObject = json.getJSONObject("author");
			String authorName = getString(authorObject, "nickname");
			String authorId = getString(authorObject, "id");
			String authorIcon = getString(authorObject, "icon");
			int level = getInt(authorObject, "level");
			boolean isBusiness = getBoolean(authorObject, "isBusiness");
			boolean isSeller = getBoolean(authorObject, "isSeller");
			author = new MySpeechReplyEntityAuthor(authorName, authorId, authorIcon, level, isBusiness, isSeller);
		}

		MainPostEntity mainPostEntity = null;
		if (json.has("thread")) {
			JSONObject threadObject = json.getJSONObject("thread");
			boolean isDeleted = getBoolean(threadObject, "deleted");

			// A deleted thread is treated like a missing one: the entity gets a null thread and no
			// post is parsed.
			if (isDeleted) {
				mainPostEntity = null;
			} else {

				// A live thread is parsed as an ordinary post with parseOneMainPostEntity.
				mainPostEntity = parseOneMainPostEntity(threadObject);
			}
		}

		MySpeechReplyEntityReply reply = null;
		if (json.has("reply")) {
			JSONObject replyObject = json.getJSONObject("reply");
			String ppid = getString(replyObject, "pid");
			String content = getString(replyObject, "content");
			boolean isDeleted = getBoolean(replyObject, "deleted");
			// The quoted reply's nickname stays empty when it carries no author object.
			String nickname = "";
			if (replyObject.has("author")) { 

				JSONObject authorObject = replyObject.getJSONObject("author");
				nickname = getString(authorObject, "nickname");
			}

			reply = new MySpeechReplyEntityReply(ppid, content, isDeleted, nickname);
		}
		// Author, reply and thread may each be null here.
		replyEntity = new MySpeechReplyEntity(pId, message, dateLine, tid, isPostDeleted, author, reply, mainPostEntity);
		return replyEntity;

	}

	/**
	 * Most profile fields go through the lenient helpers and default to empty string, 0 or false,
	 * but shopInfo (for sellers) and cityCode are read strictly and throw when missing.
	 */
	public static ZoneEntity parseZoneEntity(JSONObject json) throws NumberFormatException, JSONException {

		ZoneEntity zoneEntity = new ZoneEntity();

		zoneEntity.name = getString(json, "nickname");

		zoneEntity.icon = getString(json, "icon");

		zoneEntity.reMarkName = getString(json, "remark");

		zoneEntity.gmId = getString(json, "guimiId");

		zoneEntity.level = getInt(json, "level");

		zoneEntity.isMyFriend = getBoolean(json, "isFriend");

		zoneEntity.isWaiting = getBoolean(json, "reqWait");

		zoneEntity.isInMyBlackList = getBoolean(json, "inBlacklist");

		zoneEntity.isInHisBlackList = getBoolean(json, "inOtherBlacklist");

		zoneEntity.isBusiness = getBoolean(json, "isBusiness");

		zoneEntity.isRefuseFriend = getBoolean(json, "denialOfFriendRequest");

		zoneEntity.age = getInt(json, "age");

		zoneEntity.distance = getString(json, "distance");

		zoneEntity.time = getString(json, "lastOnlineTime");

		zoneEntity.isSeller = getBoolean(json, "isSeller");

		// When isSeller is true, "shopInfo" must be present; otherwise guimiShop is left unset.
		if (zoneEntity.isSeller) {
			JSONObject shopInfo = json.getJSONObject("shopInfo");

			String shopName = getString(shopInfo, "name");
			String shopId = getString(shopInfo, "id");
			String shopIcon = getString(shopInfo, "icon");
			int status = getInt(shopInfo, "status");
			boolean talkable = getBoolean(shopInfo, "chatAvai");

			GuimiShop guimiShop = new GuimiShop(shopName, shopId, shopIcon, talkable, status);

			zoneEntity.guimiShop = guimiShop;
		}

		zoneEntity.scoreNum = getInt(json, "coin");

		zoneEntity.signNum = getInt(json, "signCount");

		zoneEntity.heartNum = getInt(json, "totalGoodCount");

		zoneEntity.topicNum = getInt(json, "totalTopicCount");

		zoneEntity.birth = getString(json, "birth");

		zoneEntity.keyWord = getString(json, "about");

		if (json.has("loc")) {
			// optJSONObject returns null when "loc" is not an object, and that case is skipped.
			// optDouble yields NaN for a missing lat or lng.
			JSONObject locJson = json.optJSONObject("loc");

			if (locJson != null) {
				zoneEntity.lat = locJson.optDouble("lat");
				zoneEntity.lng = locJson.optDouble("lng");
			}
		}
		
		// cityCode is read strictly, after all other fields; if it is missing, the profile parsed
		// so far is discarded by the exception.
		zoneEntity.cityCode = json.getString("cityCode");

		return zoneEntity;

	}

	/**
	 * Reads the value as a string and parses it as an int. A missing key returns 0 silently; an
	 * unparseable value such as "abc" or "12.5" is logged and also returns 0. For example, "12"
	 * gives 12.
	 */
	public static int getInt(JSONObject json, String name) throws JSONException {
		int re = 0;
		if (json.has(name)) {
			String string = json.getString(name);
			try {
				re = Integer.parseInt(string);
			} catch (Exception e) {
				SwitchLogger.e(e);
				Alog.logParseError("String \"" + string + "\"can not be parsed to int.");
				re = 0;
			}
		}

		return re;
	}

	/**
	 * Same pattern as getInt, with Double.parseDouble: "3.5" gives 3.5, an unparseable value is
	 * logged and gives 0, and a missing key gives 0 without logging.
	 */
	public static double getDouble(JSONObject json, String name) throws JSONException {
		double re = 0;
		if (json.has(name)) {
			String string = json.getString(name);
			try {
				re = Double.parseDouble(string);
			} catch (Exception e) {
				SwitchLogger.e(e);
				Alog.logParseError("String \"" + string + "\"can not be parsed to double.");
				re = 0;
			}
		}

		return re;
	}

	/**
	 * A missing key yields an empty string, which callers use as the "no value" marker.
	 */
	public static String getString(JSONObject json, String name) throws JSONException {
		String re = "";
		if (json.has(name)) {
			re = json.getString(name);
		}
		return re;
	}

	/**
	 * Only "1" or "true", after trimming, count as true; "TRUE", "yes", "0" and a missing key all
	 * give false.
	 */
	public static boolean getBoolean(JSONObject json, String name) throws JSONException {
		boolean re = false;

		if (json.has(name)) {
			String string = json.getString(name);
			if (string.trim().equals("1") || string.trim().equals("true")) {
				re = true;
			} else {
				re = false;
			}
		}

		return re;
	}

}
