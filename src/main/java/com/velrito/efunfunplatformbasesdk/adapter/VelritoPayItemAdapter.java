package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velrito.efunfunplatformbasesdk.dto.VelritoPayEntry;

import java.util.List;

public class VelritoPayItemAdapter extends BaseAdapter {
	public VelritoPayItemAdapter(Context context, List<VelritoPayEntry> list, int height, int width) {
	}

	public int getCount() { return 0; }
	public Object getItem(int i) { return null; }
	public long getItemId(int i) { return i; }
	public View getView(int i, View v, ViewGroup p) { return null; }
}
