/*
 * Holds a topic category's id and name; isTitle is false unless the three-argument constructor
 * sets it.
 */
package com.obrabex.apps.guimiquan.topic;

public class TopicCategory {
	private String id;
	private String name;
	private boolean isTitle = false;
	
	public TopicCategory(String id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public TopicCategory(String id, String name, boolean isTitle) {
		this(id, name);
		this.isTitle = isTitle;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	public boolean isTitle() {
		return this.isTitle;
	}

}
