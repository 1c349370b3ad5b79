/*
 * Carries a topic's fields as a Serializable object, which suits an Intent extra or saved state.
 * Only title and content are set by the constructor, and title has no setter, so it stays fixed.
 * The other fields start unset and are filled by setters as later steps gather them.
 */
package com.obrabex.apps.guimiquan.topic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A topic being created or edited, handed from screen to screen: title, intro text, category id,
 * picture paths, the uploaded pictures' info, location (city, address, lat, lng) and, when
 * editing, the topic id.
 */
public class TopicNextEntity implements Serializable {

	/**
	 * Deserialization checks this value, so changing it stops instances written before the change
	 * from being read back.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String content;
	private String typeId;
	/**
	 * Starts empty, so the getter returns a list rather than null unless setTopicImgList(null) is
	 * called. The getter hands out this same list, so a caller's additions change the entity.
	 */
	private List<String> topicImgList = new ArrayList<String>();
	private String imagesInfo;
	private String city;
	private String address;
	/**
	 * Latitude and longitude are kept as strings and never parsed in this class.
	 */
	private String lat;
	private String lng;

	public TopicNextEntity(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public List<String> getTopicImgList() {
		return topicImgList;
	}

	/**
	 * Keeps the given list by reference. Later changes the caller makes to it show up here.
	 */
	public void setTopicImgList(List<String> topicImgList) {
		this.topicImgList = topicImgList;
	}

	public String getImagesInfo() {
		return imagesInfo;
	}

	public void setImagesInfo(String imagesInfo) {
		this.imagesInfo = imagesInfo;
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

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}
}
