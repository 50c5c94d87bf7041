/*
 * Lists payment methods by name, each row a tenth of the given height, so a height of 800 gives
 * rows of 80.
 */
package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;

import com.velrito.efunfunplatformbasesdk.dto.VelritoPayEntry;

import java.util.List;

/**
 * 支付方式列表：每行显示支付方式名称
 */
public class VelritoPayItemAdapter extends VelritoTextAdapter<VelritoPayEntry> {

	public VelritoPayItemAdapter(Context context, List<VelritoPayEntry> list, int height, int width) {
		super(context, list, height / 10);
	}

	@Override
	protected String getText(VelritoPayEntry entry) {
		return entry.getName();
	}
}
