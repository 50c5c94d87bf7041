package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionDetailEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionListEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.ui.VelritoCsCaseActivity;

import java.util.List;

public class VelritoQuestionExpandeAdapter extends BaseExpandableListAdapter {
	public VelritoQuestionExpandeAdapter(Context context, List<VelritoQuestionListEntity> list, VelritoCsCaseActivity activity, VelritoUser user) {
	}

	public void setQuestionList(List<VelritoQuestionListEntity> list) {
	}

	public void setDetailList(List<VelritoQuestionDetailEntity> list) {
	}

	public int getGroupCount() { return 0; }
	public int getChildrenCount(int g) { return 0; }
	public Object getGroup(int g) { return null; }
	public Object getChild(int g, int c) { return null; }
	public long getGroupId(int g) { return g; }
	public long getChildId(int g, int c) { return c; }
	public boolean hasStableIds() { return false; }
	public View getGroupView(int g, boolean e, View v, ViewGroup p) { return null; }
	public View getChildView(int g, int c, boolean l, View v, ViewGroup p) { return null; }
	public boolean isChildSelectable(int g, int c) { return true; }
}
