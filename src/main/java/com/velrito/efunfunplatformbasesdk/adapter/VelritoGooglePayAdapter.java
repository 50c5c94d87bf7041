package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.dto.VelritoPlayItem;

import java.util.List;

/**
 * Google Play 商品格子：名称和商店价格
 */
public class VelritoGooglePayAdapter extends BaseAdapter {
	private Context context;
	private List<VelritoPlayItem> list;
	private int height;

	public VelritoGooglePayAdapter(Context context, List<VelritoPlayItem> list, int height, int width) {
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
		TextView cell = v instanceof TextView ? (TextView) v : new TextView(context);
		cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 8));
		cell.setGravity(Gravity.CENTER);
		cell.setText(list.get(i).getName() + "\n" + list.get(i).getPrice());
		return cell;
	}
}
