package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class VelritoXExpandableListView extends ExpandableListView {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public VelritoXExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullLoadEnable(boolean enable) {
	}

	public void setPullRefreshEnable(boolean enable) {
	}

	public void setXListViewListener(IXListViewListener listener) {
	}

	public void stopLoadMore() {
	}

	public void stopRefresh() {
	}
}
