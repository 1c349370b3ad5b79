package com.obrabex.libs.eventCenter;

/**
 * An event handed to an IListener: what happened (its id) and what it carries.
 */
public class Event {

	private final int id;
	private final Object data;

	public Event(int id, Object data) {
		this.id = id;
		this.data = data;
	}

	public int getId() {
		return id;
	}

	public Object getData() {
		return data;
	}
}
