/*
 * Shows each store item as its name above its store price, in rows one eighth of the given height,
 * so a height of 800 gives rows of 100.
 */
package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;

import com.velrito.efunfunplatformbasesdk.dto.VelritoPlayItem;

import java.util.List;

/**
 * Google Play 商品格子：名称和商店价格
 */
public class VelritoGooglePayAdapter extends VelritoTextAdapter<VelritoPlayItem> {

	public VelritoGooglePayAdapter(Context context, List<VelritoPlayItem> list, int height, int width) {
		super(context, list, height / 8);
	}

	@Override
	protected String getText(VelritoPlayItem item) {
		return item.getName() + "\n" + item.getPrice();
	}
}
