/*
 * Account recovery screen with two swipeable pages, an official page and a try-play page, which
 * VelritoFindBackBody builds and wires to the two injected actions. Server replies arrive in
 * requestSuccess. Request type 8 is answered with a toast from a local code-to-message map. Type
 * 23 can lead through dialogs that save an account picture, record the bind state in
 * VelritoBasePlatform and on the SD card, and then open VelritoLoginActivity. The tab titles and
 * the ViewPager are kept in step by onClick and the page-change listener. getBindAccount
 * reconciles the stored account between platform storage and a file before the login screen
 * receives it.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoForgetPassAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoTryPlayFindbackAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoBitmapUtil;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.efunfunplatformbasesdk.util.FileUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentViewInject(defType = "layout", name = "velrito_findback_acount")
public class VelritoFindBackAccountActivity extends VelritoBaseView {

	@ViewInject(defType = "id", name = "eff_ly_findback_title")
	private LinearLayout titleLayout;

	@ViewInject(defType = "id", name = "eff_tv_official_findback", onClick = "onClick")
	private TextView officialTitle;

	@ViewInject(defType = "id", name = "eff_tv_try_play_find_back", onClick = "onClick")
	private TextView tryPlayTitle;

	@ViewInject(defType = "id", name = "eff_vp_vPager")
	private ViewPager viewPage;

	@ViewInject(name = "eff_layout_root")
	private LinearLayout eff_layout_root;

	@ViewInject(name = "eff_title")
	private ImageView eff_title;

	@ViewInject(name = "eff_logo")
	private ImageView eff_logo;

	@ViewInject(name = "eff_back", onClick = "onClick")
	private Button eff_back;

	/**
	 * The two actions are supplied by injection rather than created here; init hands both to the
	 * body so each page can submit through its own action.
	 */
	@ActionInject
	private VelritoForgetPassAction officialAction;
	
	@ActionInject
	private VelritoTryPlayFindbackAction tryPlayAction;
	
	/**
	 * Holds the selected page index, 0 for the official page and 1 for the try-play page, matching
	 * the order in which init fills views.
	 */
	private int currentPage = 0;

	/**
	 * Page order is fixed by init: index 0 is the official view and index 1 the try-play view,
	 * which is what onPageSelected and onClick assume.
	 */
	private List<View> views;
	private VelritoFindBackBody body;
	/**
	 * Same directory that saveBindInfo writes to; it is built once when the activity object is
	 * constructed, from the SD card path plus the game code.
	 */
	public final String filePath = FileUtil.getSdCardPath() + "/velrito/"
			+ VelritoConstant.GAME_CODE;
	@Override
	public void requestSuccess(Form form) {
		disLoading();
		
		// The response data must carry "code", since toString is called on it directly; for type
		// 23 "msg" is read the same way.
		if(form.getRequestType() == 8){
			String code = form.getData().get("code").toString();
			String message = getErrorMsg(code);
			if (message != null) {
				showToast(message);
				// 9905 is the one mapped code that also calls body.holdSubmit after its toast;
				// every other mapped code only shows its message.
				if ("9905".equals(code)) {
					body.holdSubmit();
				}
			}else{
				showToast(getResString("velrito_request_faile"));
			}
		} else if(form.getRequestType() == 23){
			String code = form.getData().get("code").toString();
			String message = form.getData().get("msg").toString();

			// Success path: the dialog leads to saveUnameBitmap, then a second dialog leads to
			// saveBindInfo, which opens the login screen and finishes this activity.
			if("10000".equals(code)){
				final String uname = form.getData().get("uname").toString();  
				AlertDialog.Builder builder = new AlertDialog.Builder(VelritoFindBackAccountActivity.this);  
				builder.setTitle(getResString("eff_find_back_dialog_title_10000"))  
				       .setMessage(getResString("eff_find_back_dialog_message_10000"))
					   .setPositiveButton(getResString("velrito_retry"),new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The positive button and the cancel listener run the same step,
								// so the picture is saved however the dialog is closed.
								saveUnameBitmap(uname);  
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								saveUnameBitmap(uname); 
							}
						}).show();
			} else if("10008".equals(code) || "10007".equals(code)){
				// 10008 and 10007 differ only in the dialog title; both share one message and a
				// single button, and no cancel listener is set.
				String stitle ;
				if("10008".equals(code)){
					stitle = getResString("eff_find_back_code_10008");
				} else {
					stitle = getResString("eff_find_back_dialog_title_10007");
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(VelritoFindBackAccountActivity.this);
				builder.setTitle(stitle)
				.setMessage(getResString("eff_find_back_dialog_message_10007"))
				.setPositiveButton(getResString("velrito_retry"),new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getBindAccount is called before navigating so storage is reconciled and
						// any missing account picture is created before the login screen opens.
						gotoLoginPage(getBindAccount());
						dialog.dismiss();
						finish();
					}
				}).show();
			} else {
				// Example: code "10004" becomes the bind-fail text, a comma, the error-code label
				// and "10004"; unlisted codes fall to the last branch and are built the same way.
				if("10004".equals(code)){
					 message = getResString("eff_find_back_bind_fail") + "," + getResString("velrito_error_code") + code;
				} else if("10005".equals(code)) {
					message = getResString("eff_find_back_code_10005");
				} else if("10009".equals(code)){
					message=  getResString("eff_find_back_code_10009");
				} else if("10006".equals(code) || "11111".equals(code)){
					// Only for 10006 and 11111 is the server's own msg kept, with the code
					// appended to it.
					message = message + "," + getResString("velrito_error_code") + code;
				} else {
					message = getResString("eff_find_back_bind_fail") + "," + getResString("velrito_error_code") + code;
				}
				showToast(message);
			}
		}			
	}
	private void saveUnameBitmap(final String uname) {
		// The base image is a bundled drawable found by name at runtime, and the account name is
		// drawn onto a copy of it by VelritoBitmapUtil.
		Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(),getResources().getIdentifier("eff_guest_tryplay_findback_account_save","drawable" , getPackageName()));
        String result = VelritoBitmapUtil.saveVelritoCountBitmap(VelritoFindBackAccountActivity.this, srcBitmap, uname);
				// Only the "has_exception" result counts as failure; in that case no dialog
				// appears, no bind info is saved and the activity stays open.
				if(!result.equals("has_exception")){
					AlertDialog.Builder builder = new AlertDialog.Builder(VelritoFindBackAccountActivity.this);  
					builder.setPositiveButton(getResString("eff_find_back_picture_have_save"),new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// As in the first dialog, both closing paths lead to the same
							// save-and-navigate step.
							saveBindInfo(uname); 
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							saveBindInfo(uname); 
						}
					}).show();
				}
			}
	private void saveBindInfo(String uname) {
		//本次账号保存到本地
		VelritoBasePlatform.getInstance().setIsBindState(VelritoFindBackAccountActivity.this,true);
		VelritoBasePlatform.getInstance().setBindAccount(VelritoFindBackAccountActivity.this,uname);
		if(FileUtil.isSdCardAvailable()){
			try {
				// A write failure is only logged; navigation to the login page still happens
				// below.
				FileUtil.writeFile(FileUtil.getSdCardPath() + "/velrito/"+ VelritoConstant.GAME_CODE, "isBindState_file.db", "true");
				FileUtil.writeFile(FileUtil.getSdCardPath() + "/velrito/"+ VelritoConstant.GAME_CODE, "bindAccount_file.db", uname);
			} catch (IOException e) {
				e.printStackTrace();
			}
			}
		gotoLoginPage(uname);
		finish();
	}
	@Override
	public void requestFail(Form form) {
		// Every failure, whatever its request type, gets the same network toast.
		disLoading();
		showToast(getResString("velrito_network_fail"));
	}
	/*
	 * 服务器返回的错误cod和提示信息分模块维护
	 */
	private String getErrorMsg(String code) {
		// Returns null for codes not in the map, which requestSuccess turns into the generic
		// request-failed toast.
		return getVelritoMsgMap().get(code);
	}
	private Map<String, String> getVelritoMsgMap() {
		// A fresh map is built on each call, so the strings reflect the current resources; "1001"
		// and "1021" share the same message.
		Map<String, String> velritoForgetMap = new HashMap<String, String>();
		
		velritoForgetMap.put("1006", getResString("velrito_verify_fail"));
		velritoForgetMap.put("1001", getResString("velrito_email_err"));
		velritoForgetMap.put("1005", getResString("velrito_email_format"));
		velritoForgetMap.put("1022", getResString("velrito_email_notequals"));
		velritoForgetMap.put("1020", getResString("velrito_email_sendfail"));
		velritoForgetMap.put("1021", getResString("velrito_email_err"));
		velritoForgetMap.put("9905", getResString("velrito_email_suc"));	
		return velritoForgetMap;
	}
	@Override
	public void init() {
		super.init();
		// Non-guests lose the official tab here, and onClick also blocks them from switching to
		// the try-play page by tapping its title.
		String guest = VelritoSDKUtil.isGuest(this);
		if("NO".equals(guest)){
			officialTitle.setVisibility(View.GONE);
		}
		views = new ArrayList<View>();
		body = new VelritoFindBackBody(this);
		body.setOfficialAction(officialAction);
		
		body.setTryPlayAction(tryPlayAction);
		views.add(body.getOfficial());
		views.add(body.getTryPlay());
		// The adapter reads views, so views must be filled before it is set.
		viewPage.setAdapter(new MyAdapter());
		viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				VelritoLog.i("FindBackAccount", "onPageSelected:"+position);
				// Position 0 highlights the official title with white text and the blue background
				// and dims the try-play title; position 1 does the reverse.
				if(position == 0){
					currentPage = 0;
					officialTitle.setTextColor(ResLoader.getColor(VelritoFindBackAccountActivity.this, "eff_white"));
					tryPlayTitle.setTextColor(ResLoader.getColor(VelritoFindBackAccountActivity.this, "eff_findback"));
					// setBackground exists only from API 16, so older devices use the deprecated
					// setBackgroundDrawable.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
						officialTitle.setBackground(ResLoader.getDrawable(VelritoFindBackAccountActivity.this, "eff_find_back_official_blue"));
					}else{
						officialTitle.setBackgroundDrawable(ResLoader.getDrawable(VelritoFindBackAccountActivity.this, "eff_find_back_official_blue"));
					}
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
						tryPlayTitle.setBackground(ResLoader.getDrawable(VelritoFindBackAccountActivity.this, "eff_find_back_try_play"));
					}else{
					    tryPlayTitle.setBackgroundDrawable(ResLoader.getDrawable(VelritoFindBackAccountActivity.this, "eff_find_back_try_play"));
						
					}
				}else if (position == 1){
					currentPage = 1;
					officialTitle.setTextColor(ResLoader.getColor(VelritoFindBackAccountActivity.this, "eff_findback"));
					tryPlayTitle.setTextColor(ResLoader.getColor(VelritoFindBackAccountActivity.this, "eff_white"));
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
						officialTitle.setBackground(ResLoader.getDrawable(VelritoFindBackAccountActivity.this, "eff_find_back_official"));
					}else{
						officialTitle.setBackgroundDrawable(ResLoader.getDrawable(VelritoFindBackAccountActivity.this, "eff_find_back_official"));
					}
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
						tryPlayTitle.setBackground(ResLoader.getDrawable(VelritoFindBackAccountActivity.this, "eff_find_back_try_play_blue"));
					}else{
					    tryPlayTitle.setBackgroundDrawable(ResLoader.getDrawable(VelritoFindBackAccountActivity.this, "eff_find_back_try_play_blue"));
						
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int position) {
				
			}
		});
	}

	public void onClick(View view) {
		// The title taps move the pager, and the page-change listener then updates the title
		// colours.
		if (view == eff_back) {
			finish();
		} else if (view == officialTitle) {
			viewPage.setCurrentItem(0);
			currentPage = 0;
		} else if (view == tryPlayTitle) {
			String guest = VelritoSDKUtil.isGuest(this);
			if(!"NO".equals(guest)){
				viewPage.setCurrentItem(1);
				currentPage = 1;
			}
		}
	}

	class MyAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// Always 2 here, since init adds exactly two views.
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough to match them.
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page view is created once in init and reused; it is added to viewPage directly.
			viewPage.addView(views.get(position));
			return views.get(position);
		}

	}
	
	/**
	 * 进入登录页面
	 * @param uname
	 */
	private void gotoLoginPage(String uname){
		// The account name travels as the "findback_name" extra; this method does not finish the
		// activity, so every caller finishes it afterwards.
		Intent intent=new Intent(VelritoFindBackAccountActivity.this,VelritoLoginActivity.class);
		intent.putExtra("findback_name", uname);
		startActivity(intent);
	}

	@Override
	public void setVertical() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_s"));
		else
			eff_layout_root.setBackgroundDrawable(ResLoader.getDrawable(this, "velrito_layout_bg_s"));
		// The portrait fractions here differ from the landscape ones in setLandScape, for example
		// 0.09375 against 0.125 for the title.
		su.setViewLayoutHeight(eff_title, 0.09375f);
		su.setViewLayoutParams(eff_logo, 0.3888889f, 0.0578125f);
		this.su.setViewLayoutMagin(eff_logo, 0.015625f, 1);
		this.su.setViewLayoutMagin(eff_back, 0.055555556f, 3);
		this.su.setViewLayoutParams(titleLayout, 0.8888889f, 0.09375f);
		String language = VelritoSDKUtil.getLanguage();
		if ("zh".equals(language)) {
			// Example: if su.getScreenWidth() returns 1080, the Chinese titles are 1080 *
			// 0.055555556 = 60 px.
			officialTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth()* 0.055555556f);
			tryPlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth()* 0.055555556f);
		} else {
			officialTitle.setMaxLines(2);
			officialTitle.setSingleLine(false);
			// Other languages allow two lines and use SP units: a width of 1080 gives 1080 *
			// 0.027777778 = 30 sp.
			officialTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, su.getScreenWidth()* 0.027777778f);
			tryPlayTitle.setMaxLines(2);
			tryPlayTitle.setSingleLine(false);
			tryPlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, su.getScreenWidth()* 0.027777778f);
		}
		this.su.setViewLayoutMagin(titleLayout, 0.097222224f, 1);
		body.setVertical(true);
		body.setVertical(false);
	}

	@Override
	public void setLandScape() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_h"));
		else
			eff_layout_root.setBackgroundDrawable(ResLoader.getDrawable(this, "velrito_layout_bg_h"));
		su.setViewLayoutHeight(eff_title, 0.125f);
		su.setViewLayoutParams(eff_logo, 0.1828125f, 0.083333336f);
		this.su.setViewLayoutMagin(eff_logo, 0.020833334f, 1);
		this.su.setViewLayoutMagin(eff_back, 0.1f, 3);
		this.su.setViewLayoutParams(titleLayout, 0.7984375f, 0.11111111f);
		String language = VelritoSDKUtil.getLanguage();
		if ("zh".equals(language)) {
			// Both language branches use the same size here: a height of 720 gives 720 * 0.015625
			// = 11.25 sp; only non-Chinese text also gets two lines.
			officialTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, su.getScreenHeight()* 0.015625f);
			tryPlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, su.getScreenHeight()* 0.015625f);
		} else {
			officialTitle.setMaxLines(2);
			officialTitle.setSingleLine(false);
			officialTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, su.getScreenHeight()* 0.015625f);
			tryPlayTitle.setMaxLines(2);
			tryPlayTitle.setSingleLine(false);
			tryPlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, su.getScreenHeight()* 0.015625f);
		}
		body.setLandScape(true);
		body.setLandScape(false);
	}

	private String getBindAccount() {// 绑定账号信息
		// The platform value is preferred, and the SD card file fills it in only when that value
		// is empty.
		String bindaccount = VelritoBasePlatform.getInstance().getBindAccount(VelritoFindBackAccountActivity.this);
		boolean isBind = FileUtil.isFileExist(filePath, "bindAccount_file.db");
		try {
			if ("".equals(bindaccount) && isBind) {// 如果预存变量没有保存账号，而本地有该文件
				bindaccount = FileUtil.readFile(filePath,"bindAccount_file.db");
				if (bindaccount == null)
					bindaccount = "";
				if (!"".equals(bindaccount)) {
					VelritoBasePlatform.getInstance().setBindAccount(this,bindaccount);
				}
			} else if (!isBind) {
				// Runs whenever the file is missing, even if the platform value is empty, so an
				// empty name can be written out; when both exist the platform value wins and the
				// file is not read.
				FileUtil.writeFile(filePath, "bindAccount_file.db",bindaccount);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// On a read failure the account is treated as unknown, which also skips the picture
			// step below; a failed copy to the SD card keeps the stored account.
			if (isBind)
				bindaccount = "";
		}
		if (!"".equals(bindaccount)) {
			// The picture is keyed by account name, "velrito_<account>.png". It is regenerated
			// only when missing, so an existing image is never overwritten here.
			boolean isBindPicture = FileUtil.isFileExist(filePath, "velrito_" + bindaccount + ".png");// 是否保存过绑定账号相对应图片
			if (!isBindPicture) {
				Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(),getVelritoResIdForDrawable("eff_guest_tryplay_findback_account_save"));
				VelritoBitmapUtil.saveVelritoCountBitmap(VelritoFindBackAccountActivity.this,srcBitmap, bindaccount);
			}
		}
		// Ends the loading state here as well, because the dialog button in requestSuccess calls
		// this method directly.
		disLoading();
		return bindaccount;
	}

	/**
	 * Expose the screen size fields inherited from the base view to other classes.
	 */
	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}
	
}
