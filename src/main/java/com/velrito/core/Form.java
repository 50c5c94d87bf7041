package com.velrito.core;

import java.util.Map;

/**
 * One reply handed from an action to its screen: the request type the screen switches on and the
 * reply data read by key.
 */
public class Form {
	private int requestType;
	private Map<String, Object> data;

	/**
	 * Data is stored as given, not copied. The base action passes an empty map rather than null.
	 */
	public Form(int requestType, Map<String, Object> data) {
		this.requestType = requestType;
		this.data = data;
	}

	public int getRequestType() {
		return requestType;
	}

	public Map<String, Object> getData() {
		return data;
	}
}
