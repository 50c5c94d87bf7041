/*
 * Detects pull gestures by comparing each move's raw Y with the press position. A pull down past
 * PULL_DELTA while at the top fires onRefresh, and a pull up past it while at the bottom fires
 * onLoadMore. Each callback is gated by its enable flag and by a busy flag that stays set until
 * stopRefresh or stopLoadMore, so it fires once however many moves follow. Every event is still
 * passed on to the list's own handling.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * 可下拉刷新、上拉加载的 ExpandableListView：在顶部下拉调用 onRefresh，在底部上拉调用 onLoadMore，
 * 各自只调一次，直到 stopRefresh / stopLoadMore
 */
public class VelritoXExpandableListView extends ExpandableListView {

	private final static int PULL_DELTA = 50;// 拉动超过此距离（像素）才触发

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener mListener;
	private boolean mEnablePullRefresh, mEnablePullLoad;
	private boolean mRefreshing, mLoading;
	/**
	 * -1 means no press is recorded; the first move then becomes the start point.
	 */
	private float mDownY = -1;

	public VelritoXExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void stopLoadMore() {
		mLoading = false;
	}

	public void stopRefresh() {
		mRefreshing = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownY == -1) {
				mDownY = ev.getRawY();
			}
			// Example: a press at 300 and a move to 360 give 60, which is past 50, so refresh
			// fires if the list is at the top.
			float deltaY = ev.getRawY() - mDownY;
			if (mListener == null) {
				break;
			}
			if (deltaY > PULL_DELTA && mEnablePullRefresh && !mRefreshing && atTop()) {
				mRefreshing = true;
				mListener.onRefresh();
			} else if (deltaY < -PULL_DELTA && mEnablePullLoad && !mLoading && atBottom()) {
				mLoading = true;
				mListener.onLoadMore();
			}
			break;
		default:
			// Up, cancel and any other action clear the start point for the next gesture.
			mDownY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** 第一项在顶部 */
	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	/** 最后一项已到底部 */
	private boolean atBottom() {
		// With no children, only the position checks apply.
		return getLastVisiblePosition() >= getCount() - 1
				&& (getChildCount() == 0 || getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom());
	}
}
