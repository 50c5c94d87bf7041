/*
 * Adapts the customer-service questions for an expandable list. Each question is a group, and an
 * expanded group shows the single detail list set from outside plus a final reply row. That row's
 * buttons call into VelritoCsCaseActivity, which shows its loading state and sends a reply or a
 * mark through its action.
 */
package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionDetailEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionListEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.ui.VelritoCsCaseActivity;
import com.velrito.view.ResLoader;

import java.util.List;

/**
 * 客服问题列表：每个问题一组（标题和标记），展开的组显示详情，最后一行是回复框、回复和标记按钮
 */
public class VelritoQuestionExpandeAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * null means the list shows no groups.
	 */
	private List<VelritoQuestionListEntity> questionList;
	/**
	 * One list is shared by all groups, so any expanded group shows these same details; null means
	 * no child rows at all.
	 */
	private List<VelritoQuestionDetailEntity> detailList;
	private VelritoCsCaseActivity activity;
	private VelritoUser user;

	public VelritoQuestionExpandeAdapter(Context context, List<VelritoQuestionListEntity> list, VelritoCsCaseActivity activity, VelritoUser user) {
		this.context = context;
		this.questionList = list;
		this.activity = activity;
		this.user = user;
	}

	public void setQuestionList(List<VelritoQuestionListEntity> list) {
		questionList = list;
	}

	/** 当前展开的组的详情 */
	public void setDetailList(List<VelritoQuestionDetailEntity> list) {
		detailList = list;
	}

	public int getGroupCount() {
		return questionList == null ? 0 : questionList.size();
	}

	public int getChildrenCount(int g) {
		// One extra row holds the reply box: 3 details give 4 children, 0 details give 1, and a
		// null list gives 0.
		return detailList == null ? 0 : detailList.size() + 1;
	}

	public Object getGroup(int g) {
		return questionList.get(g);
	}

	public Object getChild(int g, int c) {
		// The extra last row has no data item, so it returns null.
		return c < detailList.size() ? detailList.get(c) : null;
	}

	public long getGroupId(int g) { return g; }
	public long getChildId(int g, int c) { return c; }
	public boolean hasStableIds() { return false; }

	/** 两种子行：详情行、回复行 */
	@Override
	public int getChildTypeCount() {
		// Two types let the list pass getChildView a recycled view of the matching layout, so a
		// detail view is never reused as a reply row.
		return 2;
	}

	@Override
	public int getChildType(int g, int c) {
		// detailList is non-null here, because getChildrenCount reports no children when it is
		// null.
		return c < detailList.size() ? 0 : 1;
	}

	public View getGroupView(int g, boolean e, View v, ViewGroup p) {
		if (v == null) {
			v = inflate("velrito_cs_question_item", p);
		}
		VelritoQuestionListEntity question = questionList.get(g);
		text(v, "eff_cs_question_title").setText(question.getTitle());
		// A mark of 1 shows the marked string; any other value clears the text, so a recycled view
		// does not keep an old label.
		text(v, "eff_cs_question_mark").setText(question.getMark() == 1 ? ResLoader.getString(context, "eff_cs_marked") : "");
		return v;
	}

	public View getChildView(int g, int c, boolean l, View v, ViewGroup p) {
		if (c < detailList.size()) {
			if (v == null) {
				v = inflate("velrito_cs_detail_item", p);
			}
			VelritoQuestionDetailEntity detail = detailList.get(c);
			// The label is the localized sender string followed directly by the time. "cs" picks
			// the service wording, and any other sender, including null, picks the user wording.
			text(v, "eff_cs_detail_from").setText(ResLoader.getString(context,
					"cs".equals(detail.getFrom()) ? "eff_cs_from_cs" : "eff_cs_from_user") + detail.getTime());
			text(v, "eff_cs_detail_content").setText(detail.getContent());
			return v;
		}
		if (v == null) {
			v = inflate("velrito_cs_reply_item", p);
		}
		// The question ID is captured on each bind and both click listeners are set again, so a
		// recycled reply row always acts on the group it now shows.
		final int id = questionList.get(g).getId();
		final EditText input = (EditText) v.findViewById(ResLoader.getId(context, "eff_cs_reply_input", "id"));
		((Button) v.findViewById(ResLoader.getId(context, "eff_cs_reply_button", "id"))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.showLoading();
				// Sends whatever text is in the box, even empty text, then clears the box at once
				// without waiting for the reply.
				activity.getAction().replyQuestion(user, id, input.getText().toString());
				input.setText("");
			}
		});
		((Button) v.findViewById(ResLoader.getId(context, "eff_cs_mark_button", "id"))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.showLoading();
				// Marks the question by its ID alone, with no text.
				activity.getAction().markQuestion(user, id);
			}
		});
		return v;
	}

	public boolean isChildSelectable(int g, int c) { return true; }

	private View inflate(String layout, ViewGroup parent) {
		// Layouts are looked up by name through ResLoader. Passing false for attachToRoot leaves
		// it to the list to add the view.
		return LayoutInflater.from(context).inflate(ResLoader.getId(context, layout, "layout"), parent, false);
	}

	private TextView text(View v, String name) {
		return (TextView) v.findViewById(ResLoader.getId(context, name, "id"));
	}
}
