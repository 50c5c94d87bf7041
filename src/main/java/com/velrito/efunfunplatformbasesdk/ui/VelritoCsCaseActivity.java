/*
 * Lists the questions a user has filed, taken from the "userinfo" extra, in a pull-to-refresh
 * expandable list, and shows a question's details when its row is tapped. Requests go through the
 * injected action, and the answers come back to requestSuccess or requestFail, which branch on the
 * request type. Tapping a row stores groupPosition, and the later responses use it to open,
 * collapse or mark that row. The paging counters and isFail are shared by the list callbacks, the
 * response handlers and the placeholder's click handler.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoCsCaseAtion;
import com.velrito.efunfunplatformbasesdk.adapter.VelritoQuestionExpandeAdapter;
import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionDetailEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionListEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.List;
import java.util.Map;

/**
 * onCreate calls action and questionListView right after super.onCreate, so these injected fields
 * must already be set by the time it returns.
 */
@ContentViewInject(defType="layout", name="velrito_cs_case")
public class VelritoCsCaseActivity extends VelritoBaseView implements VelritoXExpandableListView.IXListViewListener{

	@ViewInject(name="eff_layout_root")
	private RelativeLayout eff_layout_root;
	
	@ViewInject(name="eff_title")
	private ImageView eff_title;
	
	@ViewInject(name="eff_logo")
	private ImageView eff_logo;
	
	@ViewInject(name="eff_back",onClick="onClick")
	private Button eff_back;
	
	@ViewInject(name="eff_cs_case_text")
	private TextView eff_cs_case_text;
	
	/**
	 * This text view also works as a button: a tap either retries the load or opens
	 * VelritoOnlineCSActivity, depending on isFail.
	 */
	@ViewInject(name="eff_cs_no_data",onClick="onClick")
	private TextView noData;
	
	@ViewInject(defType="id",name="eff_cs_case_list")
	private VelritoXExpandableListView questionListView;
	
	private List<VelritoQuestionListEntity> questionList;
	
	private List<VelritoQuestionDetailEntity> detailList;
	
	@ActionInject
	private VelritoCsCaseAtion action;
	
	private VelritoQuestionExpandeAdapter mAdapter;
	

	/**
	 * totalRecords starts at 1, so a load-more before any response is refused (currentPage 1 >=
	 * 1).
	 */
	private int total, totalRecords = 1, currentPage = 1;
	
	private VelritoUser user;
	
	/**
	 * Index of the row whose detail was last requested; response types 16, 18 and 19 all act on
	 * it.
	 */
	private int groupPosition;
	
	/**
	 * true means the placeholder shows an error and a tap retries; false means the list came back
	 * empty and a tap leaves for online support.
	 */
	private boolean isFail = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = getIntent().getParcelableExtra("userinfo");
		// Only page 1 is requested here; the result arrives later through requestSuccess.
		action.requestAllQuestion(user,currentPage);
		questionListView.setPullLoadEnable(true);// 设置加载
		questionListView.setPullRefreshEnable(true);// 拉动刷新
		questionListView.setXListViewListener(this);
		showLoading();
	}
	
	@Override
	public void requestSuccess(Form form){
		disLoading();
		Map<String, Object> data = form.getData();
		// In every case below, only code 4900 takes the success branch.
		int code = (int) data.get("code");
		switch (form.getRequestType()) {
		case 15:
			if(code == 4900){
				// Page 1 replaces the list, as on first load or refresh; later pages are appended
				// after the rows already shown.
				if(currentPage == 1){
					questionList = (List<VelritoQuestionListEntity>) data.get("qustionList");
				} else {
					questionList.addAll((List<VelritoQuestionListEntity>)data.get("qustionList"));
				}
				if(questionList.size() != 0){
					// The adapter is created and attached only once; later loads just hand it the
					// list and notify it.
					if(mAdapter == null){
						mAdapter = new VelritoQuestionExpandeAdapter(this, questionList,this,user);
						questionListView.setGroupIndicator(null);
						questionListView.setAdapter(mAdapter);
					}
				}
				// On an empty result isFail is set to false, and the return skips stopLoadMore and
				// stopRefresh.
				if(questionList.size() == 0){
					showToast(getResString("eff_cs_question_null"));
					questionListView.setVisibility(View.GONE);
					noData.setVisibility(View.VISIBLE);
					noData.setEnabled(true);
					isFail = false;
					return;
				} else {
					questionListView.setVisibility(View.VISIBLE);
					noData.setVisibility(View.GONE);
					mAdapter.setQuestionList(questionList);
					mAdapter.notifyDataSetChanged();
					// total and totalRecords are stored only after a non-empty success; onLoadMore
					// checks currentPage against totalRecords.
					total = (int)data.get("total");
					totalRecords = (int) data.get("totalRecords");
				}
			} else {
				showToast((String)data.get("message"));
				// If rows are already shown, the error is only toasted and the list stays;
				// otherwise the placeholder shows the message and is disabled.
				if(questionList == null || questionList.size() == 0){
					questionListView.setVisibility(View.GONE);
					noData.setVisibility(View.VISIBLE);
					noData.setText((String)data.get("message"));
					noData.setEnabled(false);
					return;
				}
				
			}
			questionListView.stopLoadMore();
			questionListView.stopRefresh();
			break;
		case 16:
			if(code == 4900){
				detailList = (List<VelritoQuestionDetailEntity>) data.get("detailList");
				mAdapter.setDetailList(detailList);
				// Collapsing and then expanding makes the row at groupPosition redraw with the new
				// detail list.
				questionListView.collapseGroup(groupPosition);
				questionListView.expandGroup(groupPosition);
			} else {
				showToast((String)data.get("message"));
			}
			break;
		case 18:
			if(code == 4900){
				questionListView.collapseGroup(groupPosition);
				// On success the list is reloaded from page 1.
				currentPage = 1;
				action.requestAllQuestion(user,currentPage);
				showLoading();
			}
			showToast((String)data.get("message"));
			break;
		case 19:
			if(code == 4900){
				questionListView.collapseGroup(groupPosition);
				// The item is marked in place with setMark(1) instead of reloading the list.
				questionList.get(groupPosition).setMark(1);
				mAdapter.setQuestionList(questionList);
				mAdapter.notifyDataSetChanged();
			}
			showToast((String)data.get("message"));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void requestFail(Form form){
		disLoading();
		questionListView.stopLoadMore();
		questionListView.stopRefresh();
		// With no connection, every request type gets the same placeholder and isFail true,
		// whichever request failed.
		if(!VelritoSDKUtil.checkNetworkState(this)){
			showAlertDialog();
			questionListView.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
			noData.setText(getResString("eff_cs_question_error"));
			noData.setEnabled(true);
			isFail = true;
			return;
		}
		switch (form.getRequestType()) {
		case 15:
			showToast(getResString("eff_cs_question_error"));
			questionListView.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
			noData.setText(getResString("eff_cs_question_error"));
			noData.setEnabled(true);
			isFail = true;
			break;
		case 18:
			showToast(getResString("eff_cs_response_fail"));
			break;
		case 19:
			showToast(getResString("eff_cs_mark_fail"));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void init(){
		super.init();
		// Returning true stops the default expand; a row only opens in the type 16 success branch,
		// once its details have arrived.
		questionListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// This keeps at most one row open by collapsing the previously requested one.
				if(groupPosition != VelritoCsCaseActivity.this.groupPosition){
					questionListView.collapseGroup(VelritoCsCaseActivity.this.groupPosition);
				}
				if(!questionListView.isGroupExpanded(groupPosition)) {
					if(!VelritoSDKUtil.checkNetworkState(VelritoCsCaseActivity.this)){
						showAlertDialog();
					} else {
						showLoading();
						action.requestQuestionDetail(user, questionList.get(groupPosition).getId());
						// groupPosition changes only when a request is actually sent, so the
						// response opens the row that was tapped.
						VelritoCsCaseActivity.this.groupPosition = groupPosition;
					}
				} else {
					questionListView.collapseGroup(groupPosition);
				}
				return true;
			}
		});
	}

	public void onClick(View v) {
		if(v == eff_back){
			finish();
		} else if(v == noData){
			if(isFail){
				showLoading();
				// A retry reuses currentPage, so a failed load of page 3 asks for page 3 again.
				action.requestAllQuestion(user,currentPage);
			} else {
				Intent intent = new Intent(this, VelritoOnlineCSActivity.class);
				intent.putExtra("userinfo", user);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void setLandScape(){
		super.setLandScape();
		// setBackground exists from API 16 (JELLY_BEAN) onward; older versions use
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			eff_layout_root.setBackground(ResLoader.getDrawable(this,
					"velrito_layout_bg_h"));
		} else {
			eff_layout_root.setBackgroundDrawable(ResLoader.getDrawable(this,
					"velrito_layout_bg_h"));
		}

		su.setViewLayoutHeight(eff_title, 0.125f);

		su.setViewLayoutParams(eff_logo,
				0.1828125f, 0.08333333333f);
		su.setViewLayoutMagin(eff_logo, 30f / 1440, 1);
		
		su.setViewLayoutMagin(eff_back, 0.1f, 3);
		
		su.setViewLayoutMagin(eff_cs_case_text, 0.15277778f, 1);
		// The text size is in pixels: 0.048611112 times getScreenHeight() here, and times
		// getScreenWidth() in portrait.
		noData.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.048611112f*su.getScreenHeight());
		su.setViewLayoutParams(questionListView, 0.8125f, 1);
	}

	@Override
	public void setVertical(){
		super.setVertical();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			eff_layout_root.setBackground(ResLoader.getDrawable(this,
					"velrito_layout_bg_s"));
		} else {
			eff_layout_root.setBackgroundDrawable(ResLoader.getDrawable(this,
					"velrito_layout_bg_s"));
		}

		su.setViewLayoutHeight(eff_title, 0.09375f);

		su.setViewLayoutParams(eff_logo, 0.3888889f, 0.0578125f);
		su.setViewLayoutMagin(eff_logo, 0.015625f, 1);
		
		su.setViewLayoutMagin(eff_back, 0.05555555555f, 3);
		
		su.setViewLayoutMagin(eff_cs_case_text, 0.125f, 1);
		noData.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.048611112f*su.getScreenWidth());
		su.setViewLayoutParams(questionListView, 0.9444444f, 1);
	}
	
	public VelritoCsCaseAtion getAction() {
		return action;
	}

	@Override
	public void onRefresh() {
		// Going back to page 1 makes the response replace the list instead of appending to it.
		currentPage = 1;
		action.requestAllQuestion(user,currentPage);
		showLoading();
	}

	@Override
	public void onLoadMore() {
		// Example: with currentPage 3 and totalRecords 3, the user gets a toast and no request is
		// sent.
		if (currentPage >= totalRecords) {
			showToast(getResString("eff_cs_no_more"));
			questionListView.stopLoadMore();
			return;
		}
		// The counter goes up before the request, so the type 15 success branch appends this page.
		currentPage++;
		action.requestAllQuestion(user,currentPage);
		showLoading();
	}
}
