/*
 * Pairs a string id with a name; both are public fields set through the constructor.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;

/**
 * 举报的实体类
 */
public class ReportEntity implements Serializable {
	public String id;
	public String name;

	public ReportEntity(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
