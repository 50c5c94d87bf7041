/*
 * Runs an in-app purchase page. It reads the player's identifiers from the starting Intent, sets
 * up an IabHelper and shares it with the injected VelritoGooglePlayAction. It then drives a
 * purchase as a chain of action requests whose replies return through requestSuccess and
 * requestFail. Setup success fetches the server item list, which is turned into the shown grid.
 * Tapping a cell requests an order, a granted order starts the purchase, and a finished purchase
 * is sent for coin crediting. The tapped item and the order id are kept in fields between these
 * replies, so each step relies on the previous one having stored them.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoGooglePlayAction;
import com.velrito.efunfunplatformbasesdk.adapter.VelritoGooglePayAdapter;
import com.velrito.efunfunplatformbasesdk.dto.VelritoPlayItem;
import com.velrito.efunfunplatformbasesdk.pay.IabHelper;
import com.velrito.efunfunplatformbasesdk.pay.IabResult;
import com.velrito.efunfunplatformbasesdk.pay.Purchase;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.ArrayList;

@ContentViewInject(defType = "layout", name = "velrito_googlepaypage")
public class VelritoGooglePayActivity extends VelritoBaseView implements AdapterView.OnItemClickListener {
	/**
	 * Injected request object; each call on it answers asynchronously through requestSuccess or
	 * requestFail, tagged with a numeric request type.
	 */
	@ActionInject
	private VelritoGooglePlayAction action;
	
	@ViewInject(name = "eff_logo")
	private ImageView eff_logo;
	
	@ViewInject(name = "eff_title")
	private ImageView eff_title;

	@ViewInject(name = "eff_back")
	private Button eff_back;

	@ViewInject(name = "eff_layout_root")
	private LinearLayout eff_layout_root;

	@ViewInject(name = "eff_google_server_text")
	private TextView serverText;

	@ViewInject(name = "eff_google_role_text")
	private TextView roleText;

	@ViewInject(name = "eff_googlepay_list")
	private GridView listView;

	@ViewInject(name = "eff_googlepay_content")
	private LinearLayout payBodyLayout;

	@ViewInject(name = "eff_google_coin_type")
	private TextView promptText;

	@ViewInject(name = "eff_googlepay_list_root")
	private RelativeLayout payListLayout;

	private VelritoGooglePayAdapter adapter;
	/**
	 * Items currently shown in the grid; replaced on each type 28 reply and indexed by grid
	 * position in onItemClick.
	 */
	private ArrayList<VelritoPlayItem> items;

	private ProgressDialog mLoading;

	private String sv = "";
	private String uid = "";
	private String gameCode = "";
	private String roleName;
	private String roleId;
	private String serverName;

	private String[] coin_skus = null;
	private String[] coin_price = null;
	private String[] product_item = null;
	private String[] money_item = null;
	private IabHelper mHelper;
	/**
	 * Set by a code 2000 order reply and sent along with the coin request once the purchase
	 * finishes.
	 */
	private String orderId;
	/**
	 * The tapped item; it is read again when the order reply and the purchase reply arrive.
	 */
	private VelritoPlayItem item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void init() {
		super.init();

		Intent i = getIntent();
		sv = i.getStringExtra("sv");
		uid = i.getStringExtra("uid");
		gameCode = i.getStringExtra("gameCode");
		serverName = i.getStringExtra("serverName");
		roleName = i.getStringExtra("roleName");
		roleId = i.getStringExtra("rid");
		// 隐藏角色名称
		roleText.setVisibility(View.GONE);
		serverText.setText(ResLoader.getString(this, "velrito_current_server_pay") + serverName);
		mHelper = new IabHelper(VelritoGooglePayActivity.this);

	
		// The action gets this same helper so its later item lookup and buy calls use the
		// connection set up below.
		action.setmHelper(mHelper);
		
		// Setup finishes asynchronously; the server item list is requested only after it succeeds,
		// otherwise the alert closes the page.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					// 获取商品列表
					action.getItem(uid, sv);
				}else{
					// 不能连接到账号商店列表异常，提示用户不能购买商品
					alertRedDialog("eff_not_sku");
				}

			}
		});
		eff_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(this);

	}

	@Override
	public void requestSuccess(Form form) {
		disLoading();
		// Request types are numeric codes shared with VelritoGooglePlayAction: 27 server item
		// list, 28 list ready to show, 29 order, 32 purchase done, 31 coin result, 33 coin
		// failure. Every reply first closes the loading dialog.
		if(form.getRequestType() == 27){
			// 获取商品列表
			Integer itemCode  = (Integer)form.getData().get("code");
			// Only code 1000 continues: the server items go to getGPItemList with the helper, and
			// its result returns as type 28. Any other code shows the red alert.
			if(itemCode == 1000){
				@SuppressWarnings("unchecked")
				ArrayList<VelritoPlayItem> items  = (ArrayList<VelritoPlayItem>)form.getData().get("items");
				action.getGPItemList(items,this.mHelper);
				
			}else{
				// 不能连接到账号商店列表异常，提示用户不能购买商品
				alertRedDialog("eff_not_sku");
			}
		}else if (form.getRequestType() == 28) {
			/**
			 * 展示商品列表
			 */
			items = (ArrayList<VelritoPlayItem>) form.getData().get("items");

			// The adapter is rebuilt on every type 28 reply, including the reload that follows a
			// successful payment.
			adapter = new VelritoGooglePayAdapter(VelritoGooglePayActivity.this, items, su.getScreenHeight(), su.getScreenWidth());
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();

		} else if (form.getRequestType() == 29) {
			/**
			 * 获取定单
			 */
			int code = (Integer) form.getData().get("code");
			// Code 2000 means an order was created; its id is saved before buying the tapped item
			// by its id. Any other code is appended to the failure text, so code 5 shows the
			// message followed by ":5".
			if (code == 2000) {
				orderId = (String) form.getData().get("oid");
				// 获取到订单之后去购买
				action.buy(this,item.getId());
			}else{
				showToast(ResLoader.getString(VelritoGooglePayActivity.this, "eff_order_fail")+":"+code);
			}

		} else if (form.getRequestType() == 32) {
			/**
			 * 请求购买
			 */

			Purchase purchase = (Purchase) form.getData().get("purchase");
			// A new loading dialog stays up while the coin request runs, and the next reply closes
			// it. The item's getHk value and the saved orderId go with the purchase.
			showLoading();
			// 发送验证
			action.sendCoinRequest(purchase,gameCode,item.getHk(),uid,sv,orderId);

		} else if (form.getRequestType() == 31) {
			/**
			 * 请求虚拟币
			 */
			// 成功的标记
			int statu = (Integer) form.getData().get("code");
			// 可获得的虚拟币
			int coinNum = (Integer) form.getData().get("point");

			// Code 3000 is success: the list is fetched again under a new loading dialog, and the
			// "point" value is reported to the platform's pay listener. Other codes only show a
			// failure toast.
			if (statu == 3000) {
				// 提示支付成功
				showToast( ResLoader.getString(this, "eff_pay_success"));
				showLoading();
				action.getItem(uid,sv);
				VelritoBasePlatform.getInstance().getPayListener().onPaySuccess(coinNum);
			} else {
				showToast(ResLoader.getString(VelritoGooglePayActivity.this, "eff_pay_fail"));
			}

		}  else if (form.getRequestType() == 33) {
			/**
			 * 虚拟币发放失败
			 */
			showToast( ResLoader.getString(VelritoGooglePayActivity.this, "eff_coin_fail"));

		} 
	}

	@Override
	public void requestFail(Form form) {
		// Type 30 is handled only here and has no success branch; failures of types 28 and 33 only
		// close the loading dialog.
		disLoading();
		if(form.getRequestType() == 29){
			
			showToast(ResLoader.getString(VelritoGooglePayActivity.this, "eff_order_fail"));
		}else if (form.getRequestType() == 27) {
			
			alertRedDialog("eff_not_sku");
		}else if(form.getRequestType() == 30){
			
			showToast( ResLoader.getString(VelritoGooglePayActivity.this, "eff_supplement_fail"));
		}else if(form.getRequestType()==31){
			
			showToast(ResLoader.getString(VelritoGooglePayActivity.this, "eff_pay_fail"));
		}else if(form.getRequestType() == 32){
			
			showToast(ResLoader.getString(VelritoGooglePayActivity.this, "eff_purchase_fail"));
		}

	}

	@Override
	public void setVertical() {
		super.setVertical();

		// For a 1080 by 1920 screen the body gets 1080*96/100 = 1036 by 1920*90/100 = 1728 pixels,
		// because integer division truncates. The grid spacing is 1080/90 = 12.
		su.setViewLayoutParams(payBodyLayout, (su.getScreenWidth() * 96 / 100), (su.getScreenHeight() * 90 / 100));

		listView.setVerticalSpacing(su.getScreenWidth() / 90);

		// The size is in raw pixels at 4.8% of the width, which is 51.84 px at width 1080.
		serverText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.048f * su.getScreenWidth());

	    su.setViewLayoutParams(eff_title, su.getScreenWidth(), (int)(su.getScreenHeight()*0.09375F));
		su.setViewLayoutParams(eff_logo, (int) (su.getScreenWidth() * 0.3888889f), (int) (su.getScreenHeight() * 0.0578125f));
		// The new params come from the ViewGroup.LayoutParams copy, which keeps only width and
		// height. Margins and rules from the layout are therefore dropped before the top margin
		// and centering are set; the margin is 30 px at height 1920.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(eff_logo.getLayoutParams());
		params.topMargin = (int) (su.getScreenHeight() * 0.015625f);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		eff_logo.setLayoutParams(params);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(eff_back.getLayoutParams());
		params2.leftMargin=(int) (su.getScreenWidth()*0.055555556F);
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		eff_back.setLayoutParams(params2);
	}

	@Override
	public void setLandScape() {
		super.setLandScape();
		
		// In landscape, for example 1920 by 1080, the body is 1843 by 1080*6/7 = 925 pixels.
		su.setViewLayoutParams(payBodyLayout, (su.getScreenWidth() * 96 / 100), (su.getScreenHeight() * 6 / 7));

		// Fractions are passed here instead of pixel counts.
		su.setViewLayoutParams(listView, 35 / 36F, 35 / 64F);

		// Both texts scale with height in landscape, at 4% of it, which is 43.2 px at height 1080.
		promptText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.04F * su.getScreenHeight());
		serverText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.04F * su.getScreenHeight());
		listView.setVerticalSpacing(su.getScreenHeight() / 90);
		
		su.setViewLayoutParams(eff_title, su.getScreenWidth(), (int)(su.getScreenHeight()*0.125F));
		su.setViewLayoutParams(eff_logo, (int) (su.getScreenWidth() * 0.1828125f), (int) (su.getScreenHeight() * 0.083333336f));
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(eff_logo.getLayoutParams());
		params.topMargin = (int) (su.getScreenHeight() * 0.020833334f);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		eff_logo.setLayoutParams(params);
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(eff_back.getLayoutParams());
		params2.leftMargin=(int) (su.getScreenWidth()*0.1F);
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		eff_back.setLayoutParams(params2);
	}

	/**
	 * 显示自定义的Alert
	 * 
	 * @param msg
	 * @param listener
	 */
	private void alert(String msg, DialogInterface.OnClickListener listener) {
		LayoutInflater inflater = LayoutInflater.from(this);
		// The layout is looked up by name at run time, and the text view inside it, not the
		// inflated root, becomes the dialog's content.
		View v = inflater.inflate(getResources().getIdentifier("eff_dialog_title", "layout", getPackageName()), null, false);
		TextView tx = (TextView) v.findViewById(getVelritoResId("eff_google_d_title", "id"));
		tx.setText(msg);

		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setView(tx);
		bld.setNeutralButton(ResLoader.getString(this, "eff_pay_ok"), listener);
		// Cancelling, for example with the back key, also finishes the activity.
		bld.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		bld.create().show();

	}

	/**
	 * 显示红色警告
	 * 
	 * @param resKey
	 */
	private void alertRedDialog(String resKey) {
		// Both the OK button and cancel finish the activity, so every red alert ends the page.
		alert(ResLoader.getString(this, resKey), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				VelritoGooglePayActivity.this.finish();

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The order reply closes this loading dialog; the tapped item is kept for the order and
		// purchase replies.
		showLoading();
		item = items.get(position);
		action.getOrders(uid,gameCode,sv,item.getSid(),roleId);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper sees the result first, since the purchase flow it started returns here. Only
		// results it declines reach the base class, and none do while mHelper is null.
		if (this.mHelper != null && !this.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


}
