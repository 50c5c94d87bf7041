package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.dto.VelritoPayEntry;

import java.util.List;

/**
 * 支付方式列表：每行显示支付方式名称；列表为 null 时没有行
 */
public class VelritoPayItemAdapter extends BaseAdapter {
	private Context context;
	private List<VelritoPayEntry> list;
	private int height;

	public VelritoPayItemAdapter(Context context, List<VelritoPayEntry> list, int height, int width) {
		this.context = context;
		this.list = list;
		this.height = height;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int i) {
		return list.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View v, ViewGroup p) {
		TextView row = v instanceof TextView ? (TextView) v : new TextView(context);
		row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 10));
		row.setGravity(Gravity.CENTER);
		row.setText(list.get(i).getName());
		return row;
	}
}
