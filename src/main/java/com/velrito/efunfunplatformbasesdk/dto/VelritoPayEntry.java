/*
 * Payment method entry filled from the pay list reply by VelritoBaseAction.toDto, which matches
 * JSON keys to these field names.
 */
package com.velrito.efunfunplatformbasesdk.dto;

public class VelritoPayEntry {
	private int type;
	private String name;
	private String skip_url;
	private String gold_code;
	private String areacode;

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getSkip_url() {
		return skip_url;
	}

	public String getGold_code() {
		return gold_code;
	}

	public String getAreacode() {
		return areacode;
	}
}
