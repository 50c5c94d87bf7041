package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velrito.efunfunplatformbasesdk.dto.VelritoPlayItem;

import java.util.List;

public class VelritoGooglePayAdapter extends BaseAdapter {
	public VelritoGooglePayAdapter(Context context, List<VelritoPlayItem> list, int height, int width) {
	}

	public int getCount() { return 0; }
	public Object getItem(int i) { return null; }
	public long getItemId(int i) { return i; }
	public View getView(int i, View v, ViewGroup p) { return null; }
}
