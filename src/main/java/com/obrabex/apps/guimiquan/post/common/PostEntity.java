/*
 * A serializable value holder for one post being composed: its text, anonymity flag, type, image
 * info, auth values, topic title, location, the mentioned friends and the picture paths. It
 * contains only getters and setters, so any checks on these values are done by its callers.
 */
package com.obrabex.apps.guimiquan.post.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostEntity implements Serializable{

	/**
	 * Because the ID is fixed, a copy serialized before a field change still loads. Fields added
	 * since then get Java default values, not the initializers written here.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Anonymity is stored as the string "0" or "1" rather than as a boolean. The anoymous field
	 * starts at "0".
	 */
	public static final String anonymIsFalse = "0";
	public static final String anonymIsTrue = "1";

	private String postContent = null; //帖子内容

	private String anoymous = anonymIsFalse;//匿名发表 1或0
	
	private String typeId = null; //帖子类别
	private String imagesInfo = null; //帖子的图片
	private String auth = null;
	private String pauth = null;
	private String topicTitle = null;//话题Title
	private boolean businessType = false; 
	private boolean transferAddr = false; //是否传递位置
	private String city = null;
	private String address = null;

	/**
	 * Coordinates are kept as strings exactly as given. Nothing in this class parses or checks
	 * them.
	 */
	private String lat = null;
	private String lng = null;
	/**
	 * Both lists start out empty, so their getters return non-null values until a setter is passed
	 * null.
	 */
	private List<String> atFriendsList = new ArrayList<String>();
	
	private List<String> filePathList = new ArrayList<String>();
	
	private int sharePlateformId = 0;
	
	
	public int getSharePlateformId() {
		return sharePlateformId;
	}

	public void setSharePlateformId(int sharePlateformId) {
		this.sharePlateformId = sharePlateformId;
	}

	/**
	 * Stores the given list itself. Later changes made by the caller show up here, and the getter
	 * returns that same live list.
	 */
	public void setAtFriendsList(List<String> atFriendsList) {
		this.atFriendsList = atFriendsList;
	}

	public List<String> getAtFriendsList() {
		return atFriendsList;
	}
	
	public List<String> getFilePathList() {
		return filePathList;
	}

	public void setFilePathList(List<String> filePathList) {
		this.filePathList = filePathList;
	}
	
	public String getPostContent() {
		return postContent;
	}
	
	public void setPostContent(String postContent) {
		this.postContent = postContent;
	}
	
	public String getAnoymous() {
		return anoymous;
	}
	
	public void setAnoymous(String anoymous) {
		this.anoymous = anoymous;
	}
	
	public String getTypeId() {
		return typeId;
	}
	
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
	
	public String getImagesInfo() {
		return imagesInfo;
	}
	
	public void setImagesInfo(String imagesInfo) {
		this.imagesInfo = imagesInfo;
	}
	
	public String getAuth() {
		return auth;
	}
	
	public void setAuth(String auth) {
		this.auth = auth;
	}
	
	public String getPauth() {
		return pauth;
	}

	public void setPauth(String pauth) {
		this.pauth = pauth;
	}

	public String getTopicTitle() {
		return topicTitle;
	}

	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}
	
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	
	public boolean isTransferAddr() {
		return transferAddr;
	}

	public void setTransferAddr(boolean transferAddr) {
		this.transferAddr = transferAddr;
	}
	
	public void setBusinessType(boolean businessType) {
		this.businessType = businessType;
	}

	public boolean isBusinessType() {
		return businessType;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}
}
