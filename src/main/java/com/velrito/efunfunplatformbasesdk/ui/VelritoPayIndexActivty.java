/*
 * Shows a screen for choosing how to pay. It reads the server, role and user from the launching
 * intent. When the user's state is "1" it first asks bindAction for a bind check; otherwise it
 * checks the session and fetches the pay list. Replies arrive in requestSuccess and requestFail,
 * which branch on the form's request type. A bind reply with a status other than 1 falls through
 * to the same pay-list fetch. List rows open VelritoWebPayActivity with a built URL, and the
 * Google row opens VelritoGooglePayActivity.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoCheckSessionAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoGetPayListAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoPopBindAction;
import com.velrito.efunfunplatformbasesdk.adapter.VelritoPayItemAdapter;
import com.velrito.efunfunplatformbasesdk.dto.VelritoPayEntry;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 充值方式选择页面
 */
@ContentViewInject(defType = "layout", name = "velrito_pay_root")
public class VelritoPayIndexActivty extends VelritoBaseView implements AdapterView.OnItemClickListener {

	@ViewInject(name = "eff_layout_root")
	private LinearLayout eff_layout_root;
	@ViewInject(name = "eff_title")
	private ImageView eff_title;
	@ViewInject(name = "eff_logo")
	private ImageView eff_logo;
	@ViewInject(name = "eff_back", onClick = "onClick")
	private Button eff_back;
	@ViewInject(name = "eff_pay_index_title")
	private TextView title;

	@ViewInject(name = "eff_pay_server")
	private TextView serverView;
	@ViewInject(name = "eff_pay_role")
	private TextView roleView;
	@ViewInject(defType = "id", name = "eff_pay_role_layout")
	private LinearLayout role_serverLayout;

	@ViewInject(defType = "id", itemClick = "onItemClick", name = "eff_pay_list")
	private ListView list;
	private VelritoPayItemAdapter newPayAdapter;
	/**
	 * Filled only by a successful reply carrying code "91000"; onItemClick indexes into it by the
	 * clicked row position.
	 */
	private List<VelritoPayEntry> payEntryList;
	@ViewInject(defType = "id", name = "eff_pay_list_root")
	private RelativeLayout listLayout;

	@ViewInject(defType = "id", name = "eff_google_logo")
	private ImageView googleLogo;
	@ViewInject(name = "eff_google_text")
	private TextView googleText;
	@ViewInject(defType = "id", name = "eff_pay_google", onClick = "onClick")
	private LinearLayout googlePlayLayout;
	@ViewInject(defType = "id", name = "eff_paylist_loading")
	private ProgressBar listLoading;

	private VelritoServerInfo server;
	/**
	 * getStringExtra returns null for a missing extra, so init() can replace these "" defaults
	 * with null.
	 */
	private String roleName = "";
	private String roleId = "";
	/**
	 * Stays null when the manifest has no meta-data or no "com.velrito.channel" key, and is passed
	 * as-is to getPayList.
	 */
	private String channel;

	@ActionInject
	private VelritoGetPayListAction payListaction;
	@ActionInject
	private VelritoCheckSessionAction checkSessionAction;
	@ActionInject
	private VelritoPopBindAction bindAction;

	private VelritoUser user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a network the page closes at once; the return keeps any request from being sent.
		if (!VelritoSDKUtil.checkNetworkState(this)) {
			showToast(getResString("velrito_email_net_not_use"));
			finish();
			return;
		}
		try {
			ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);

			if (applicationInfo.metaData != null) {
				channel = applicationInfo.metaData.getString("com.velrito.channel");
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Only the exact channel "android" hides the Google row; a null or any other channel
		// leaves it visible.
		if (channel != null && channel.equals("android")) {
			googlePlayLayout.setVisibility(View.GONE);
		}

		showLoading();
		// Dereferences user and server, so init() must already have filled them from the intent
		// extras by this point.
		if ( user.getState().equals("1")) {
			bindAction.getPopUpBind(user.getLoginId(), server.getServerid() ,VelritoConstant.GAME_CODE);
		}else {
			checkSessionAction.checkSession(user);
			// The network type is turned into a String by concatenating it with "" before it is
			// sent with the login id, server id and channel.
			payListaction.getPayList(VelritoSDKUtil.checkNetworkType(VelritoPayIndexActivty.this) + "",
					user.getLoginId(), server.getServerid(), channel);
			listLoading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void requestSuccess(Form form) {
		// Runs for every request type, before the branch on the type.
		disLoading();
		if (form.getRequestType() == 9) {

			String code = (String) form.getData().get("code");
			if (!"1000".equals(code)) {
				// Any code other than "1000", including a missing (null) code, opens the login
				// page with "switchaccount"; this page stays open behind it.
				toLogingPage("switchaccount");
			}
		} else if (form.getRequestType() == 13) {
			listLoading.setVisibility(View.GONE);
			Map<String, Object> resultMap = form.getData();

			String code = (String) resultMap.get("code");
			VelritoLog.e("tag", "code = " + code);
			// Any other code, or a null one, hides the whole list area.
			if ("91000".equals(code)) {
				listLayout.setVisibility(View.VISIBLE);

				payEntryList = (List<VelritoPayEntry>) resultMap.get("payitem");
				// An empty or null "payitem" leaves the list area shown but does not show the
				// ListView or attach an adapter.
				if (payEntryList != null && payEntryList.size() > 0) {
					VelritoLog.e("tag", "payEntryList = " + payEntryList.size());
					list.setVisibility(View.VISIBLE);
					newPayAdapter = new VelritoPayItemAdapter(this, payEntryList, screenHeight, screenWidth);
					list.setAdapter(newPayAdapter);
					list.setOnItemClickListener(this);
					newPayAdapter.notifyDataSetChanged();

				}
			} else {
				listLayout.setVisibility(View.GONE);
			}
		}else if (form.getRequestType() == 26) {
			// Integer.valueOf throws on a non-numeric status, and a missing "status" key makes
			// toString() throw.
			String status = form.getData().get("status").toString();
			if (Integer.valueOf(status) == 1) {
				VelritoBasePlatform.getInstance().velritoBindGuestUser(VelritoPayIndexActivty.this, roleName,
						roleId, VelritoBasePlatform.getInstance().getBindListener(), user, server,
						"pay_bind_type");
				// After handing off to the guest-bind flow this page closes and fetches no pay
				// list.
				finish();
			}else {
				showLoading();
				// Repeats only the pay-list fetch; unlike onCreate, it does not call checkSession
				// or show listLoading.
				payListaction.getPayList(VelritoSDKUtil.checkNetworkType(VelritoPayIndexActivty.this) + "",
						user.getLoginId(), server.getServerid(), channel);
			}
		}
	}

	@Override
	public void requestFail(Form form) {
		disLoading();
		// A failed pay-list request only hides the list area. Any other failed request shows a
		// network toast and closes the page.
		if(form.getRequestType() == 13){
			listLayout.setVisibility(View.GONE);
		}else {
			showToast(getResString("eff_no_network"));
			finish();
		}
		
	}

	private void toLogingPage(final String loginType) {

		// Cleared before the login screen starts. Other code may read this static flag; it is not
		// read here.
		VelritoBasePlatform.LOGIN_TYPE_FLAG = false;
		Intent intent = new Intent(VelritoPayIndexActivty.this, VelritoLoginActivity.class);
		intent.putExtra("logintype", loginType);
		startActivity(intent);

	}

	@Override
	public void init() {
		server = getIntent().getParcelableExtra("serverinfo");
		roleName = getIntent().getStringExtra("role");
		roleId = getIntent().getStringExtra("rid");
		user = getIntent().getParcelableExtra("userinfo");
		// The role row is hidden from the start, even though both orientation methods still set
		// its text.
		roleView.setVisibility(View.GONE);

	}

	@Override
	public void setLandScape() {
		super.setLandScape();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// setBackground exists only from JELLY_BEAN (API 16) on, so older devices use the
			// deprecated setBackgroundDrawable.
			eff_layout_root.setBackground(ResLoader.getDrawable(VelritoPayIndexActivty.this, "velrito_layout_bg_h"));
		} else {
			eff_layout_root.setBackgroundDrawable(ResLoader.getDrawable(VelritoPayIndexActivty.this,
					"velrito_layout_bg_h"));
		}
		su.setViewLayoutHeight(eff_title, 0.125f);
		su.setViewLayoutParams(eff_logo, 0.1828125f, 0.083333336f);
		su.setViewLayoutMagin(eff_logo, 0.020833334f, 1);
		su.setViewLayoutMagin(eff_back, 0.1f, 3);
		su.setViewLayoutParams(title, 1f, 0.11666667f);
		su.setViewLayoutWidth(role_serverLayout, 0.96f);
		roleView.setText(getResString("eff_pay_role_text") + roleName);
		serverView.setText(getResString("eff_pay_server_text") + server.getName());

		// Integer arithmetic: with a screen height of 720 the row height is 720*1/7 = 102 (the
		// fraction is dropped), and a width of 1280 gives 1280*96/100 = 1228.
		su.setViewLayoutParams(googlePlayLayout, su.getScreenWidth() * 96 / 100, su.getScreenHeight() * 1 / 7);
		su.setViewLayoutByHeight(googleLogo, su.getScreenHeight() * 1 / 7);
		su.setViewLayoutParams(googleText, su.getScreenWidth() * 35 / 100, su.getScreenHeight() * 1 / 7);

		su.setViewLayoutWidth(list, 0.96f);
		su.setViewLayoutMagin(list, 0.013333334f, 1);
		// With a height of 720 each divider is 720/75 = 9 px.
		list.setDividerHeight(su.getScreenHeight() / 75);

		// In landscape, text sizes are in pixels and scale with the screen height: 0.06944445*720
		// gives a title of about 50 px, and the role and server lines get about 40 px.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06944445f * su.getScreenHeight());

		roleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.055555556f * su.getScreenHeight());
		serverView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.055555556f * su.getScreenHeight());

		// Rebuilds the adapter from whatever payEntryList holds at this moment, so the list is
		// rebuilt after each layout pass.
		newPayAdapter = new VelritoPayItemAdapter(this, payEntryList, su.getScreenHeight(), su.getScreenWidth());
		list.setAdapter(newPayAdapter);
		list.setOnItemClickListener(this);
		newPayAdapter.notifyDataSetChanged();
	}

	@Override
	public void setVertical() {
		super.setVertical();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			eff_layout_root.setBackground(ResLoader.getDrawable(VelritoPayIndexActivty.this, "velrito_layout_bg_s"));
		} else {
			eff_layout_root.setBackgroundDrawable(ResLoader.getDrawable(VelritoPayIndexActivty.this,
					"velrito_layout_bg_s"));
		}

		su.setViewLayoutHeight(eff_title, 0.09375f);
		su.setViewLayoutParams(eff_logo, 0.3888889f, 0.0578125f);
		su.setViewLayoutMagin(eff_logo, 0.015625f, 1);
		su.setViewLayoutMagin(eff_back, 0.055555556f, 3);
		su.setViewLayoutParams(title, 1f, 0.065625f);
		su.setViewLayoutWidth(role_serverLayout, 0.96f);

		roleView.setText(getResString("eff_pay_role_text") + roleName);
		serverView.setText(getResString("eff_pay_server_text") + server.getName());

		// The portrait row height is 104/1280 of the screen height: with 1280 this is exactly 104,
		// and with 1920 it is 156.
		su.setViewLayoutParams(googlePlayLayout, su.getScreenWidth() * 96 / 100, su.getScreenHeight() * 104 / 1280);
		su.setViewLayoutByHeight(googleLogo, su.getScreenHeight() * 104 / 1280);
		su.setViewLayoutParams(googleText, su.getScreenWidth() * 45 / 100, su.getScreenHeight() * 104 / 1280);

		su.setViewLayoutWidth(list, 0.96f);
		su.setViewLayoutMagin(list, 0.013333334f, 1);
		list.setDividerHeight(su.getScreenHeight() / 75);
		// Only the portrait layout gives the Google row this margin.
		su.setViewLayoutMagin(googlePlayLayout, 0.013333334f, 1);

		// In portrait, text sizes scale with the screen width instead of the height: a width of
		// 720 gives a title of about 50 px.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.06944445f * su.getScreenWidth());

		roleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.055555556f * su.getScreenWidth());
		serverView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.055555556f * su.getScreenWidth());

		newPayAdapter = new VelritoPayItemAdapter(this, payEntryList, su.getScreenHeight(), su.getScreenWidth());
		list.setAdapter(newPayAdapter);
		list.setOnItemClickListener(this);
		newPayAdapter.notifyDataSetChanged();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the superclass never handles it.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View view) {

		// The two checks are independent, so each click is tested against both views.
		if (view == eff_back) {
			finish();
		}

		if (view == googlePlayLayout) {
			Intent intent = new Intent(this, VelritoGooglePayActivity.class);
			intent.putExtra("uid", user.getLoginId());
			intent.putExtra("sv", server.getServerid());
			intent.putExtra("gameCode", VelritoConstant.GAME_CODE); // 游戏标识
			intent.putExtra("serverName", server.getName());
			intent.putExtra("roleName", roleName);
			intent.putExtra("rid", roleId);
			startActivity(intent);
			// Unfocusable while the Google pay screen is open; onResume makes it focusable again.
			googlePlayLayout.setFocusable(false);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position is used straight as an index into payEntryList, which backs the adapter set in
		// requestSuccess and the orientation methods.
		VelritoPayEntry payEntry = payEntryList.get(position);

		String uurl = "";
		// Only type 0 gets the query built here; every other type opens skip_url unchanged, even
		// when it is null.
		if (payEntry.getType() == 0) {
			if (payEntry.getSkip_url() == null || payEntry.getSkip_url().equals("")) {
				// The resource URL is used with no separator added, so the query is appended to it
				// directly.
				uurl = this.getString(this.getVelritoResId("eff_newpay_weburl", "string"));
			} else {
				// The separator is "&" only when "?" appears after index 0. For example,
				// "a/pay?x=1" gets "&" and "a/pay" gets "?"; a URL that starts with "?" gets a
				// second "?".
				uurl = payEntry.getSkip_url() + (payEntry.getSkip_url().indexOf("?") > 0 ? "&" : "?");
			}
			String roleNameEncode = "";
			String scNameEncode = "";
			try {
				// A null roleName makes URLEncoder throw. An unsupported charset leaves the names
				// empty.
				roleNameEncode = URLEncoder.encode(roleName, "utf-8");
				scNameEncode = URLEncoder.encode(server.getName(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String languageCode = VelritoSDKUtil.getLanguageCode();

			// Only roleName and server.getName() are URL-encoded; the other values go in raw. "ram"
			// adds a random number to each URL.
			uurl = uurl + "gameCode=" + VelritoConstant.GAME_CODE + "&glodCode=" + payEntry.getGold_code()
					+ "&wireless=" + VelritoSDKUtil.checkNetworkType(this) + "&languageCode=" + languageCode
					+ "&sessionID=" + user.getSessionid() + "&uid=" + user.getLoginId() + "&sc="
					+ server.getServerid() + "&roleName=" + roleNameEncode + "&roleid=" + roleId + "&scName="
					+ scNameEncode + "&areaCode=" + payEntry.getAreacode() + "&ram=" + Math.random();

		} else {
			uurl = payEntry.getSkip_url();
		}

		Intent intent = new Intent(this, VelritoWebPayActivity.class);
		// The web pay screen receives the finished URL under the extra key "url".
		intent.putExtra("url", uurl);
		startActivity(intent);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Makes the Google row focusable again after onClick set it unfocusable when opening the
		// Google pay screen.
		googlePlayLayout.setFocusable(true);
	}

}
