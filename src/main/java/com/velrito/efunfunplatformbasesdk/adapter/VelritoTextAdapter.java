/*
 * Base adapter that shows each item as one centred text row of fixed height; subclasses choose the
 * text through getText.
 */
package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 每行一个居中文字的列表；列表为 null 时没有行
 */
public abstract class VelritoTextAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> list;
	private int rowHeight;

	public VelritoTextAdapter(Context context, List<T> list, int rowHeight) {
		this.context = context;
		this.list = list;
		this.rowHeight = rowHeight;
	}

	/** 行中显示的文字 */
	protected abstract String getText(T item);

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int i) {
		// Would throw for a null list, but getCount then reports no rows, so no item is requested.
		return list.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View v, ViewGroup p) {
		// A recycled view is reused only if it is a TextView; layout params, gravity and text are
		// all set again on each bind.
		TextView row = v instanceof TextView ? (TextView) v : new TextView(context);
		row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
		row.setGravity(Gravity.CENTER);
		row.setText(getText(list.get(i)));
		return row;
	}
}
