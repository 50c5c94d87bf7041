/*
 * Store item filled by toDto from the item reply; getGPItemList overwrites price with the store's
 * price.
 */
package com.velrito.efunfunplatformbasesdk.dto;

public class VelritoPlayItem {
	private String id;
	private String sid;
	private String hk;
	private String name;
	private String price;

	public String getId() {
		return id;
	}

	public String getSid() {
		return sid;
	}

	public String getHk() {
		return hk;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
