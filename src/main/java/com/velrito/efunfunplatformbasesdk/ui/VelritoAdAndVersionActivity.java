/*
 * Runs the launch screen. It first requests runtime permissions. Once they are granted, it
 * schedules ad and attribution reporting two seconds later, checks the network, requests the
 * server language setting and checks the app version. Replies arrive through requestSuccess or
 * requestFail, told apart by request type: the version reply either continues to the game, shows
 * an update prompt or shows a retry dialog, and the language reply sets the app locale. Exits
 * report to the platform's version listener when one is registered, using 200, 300 or 400. The
 * versionInfo field, set by the version reply, is read by all update dialogs, so they run only
 * after it is filled.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.appsflyer.AppsFlyerLib;
import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoCheckVersionAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoLanguageAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoVersionInfo;
import com.velrito.efunfunplatformbasesdk.permission.VelritoPermissionInject;
import com.velrito.efunfunplatformbasesdk.permission.VelritoPermissions;
import com.velrito.efunfunplatformbasesdk.util.VelritoAdUtil;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Implements the permission callback so the system's grant result reaches
 * onRequestPermissionsResult, which passes it to the permission helper.
 */
@ContentViewInject(defType = "layout", name = "velrito_logo_layout")
public class VelritoAdAndVersionActivity extends VelritoBaseView implements ActivityCompat.OnRequestPermissionsResultCallback {
	private static final String TAG = VelritoAdAndVersionActivity.class.getSimpleName();
	/**
	 * Taken at construction for the permission callback, then read again in initCheck after
	 * initPlatform runs.
	 */
	private VelritoBasePlatform mPlatform = VelritoBasePlatform.getInstance();
	@ActionInject
	VelritoCheckVersionAction action;
	@ViewInject(defType = "id", name = "eff_first_bg")
	private ImageView image;
	@ActionInject
	VelritoLanguageAction languageAction;
	/**
	 * Set only by a successful type 10 reply; every update dialog and cancelUpdate dereference it.
	 */
	private VelritoVersionInfo versionInfo;// 版本更新对象
	/**
	 * Built during construction on the main thread, so handleMessage runs there; message 0, sent
	 * after the two-second delay in initCheck, starts ad reporting.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				onAdCount();
				break;
			}
		}
	};
	private String[] defaultPermission = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private ArrayList<String> listPermission;

	/**
	 * Set first in onCreate; requestSuccess compares the version reply's arrival time against it.
	 */
	private long initTime;
	public String MacA, localtime, deviceid;
	/* 增加国际化支持 */
	private List<String> languageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTime = System.currentTimeMillis();
		if (getIntent() != null) {
			listPermission = getIntent().getStringArrayListExtra("permissions");
		}
		// The two default permissions are always requested; extras from the launching intent are
		// appended.
		List<String> listRequestPermission = new ArrayList<>();
		Collections.addAll(listRequestPermission, defaultPermission);
		if (listPermission != null && listPermission.size() > 0) {
			listRequestPermission.addAll(listPermission);
			// A HashSet drops duplicates such as a second READ_PHONE_STATE but also loses order,
			// which only matters when extras were given.
			Set<String> h = new HashSet<String>(listRequestPermission);
			listRequestPermission.clear();
			listRequestPermission.addAll(h);
		}
		// Request code 2003 must match the @VelritoPermissionInject method below; everything else
		// in this screen waits for that callback with result 0.
		VelritoPermissions.requestPermissions(this, 2003, listRequestPermission.toArray(new String[listRequestPermission.size()]));
	}

	/**
	 * 动画结束前的判断，包括各种玩意的初始化
	 */
	public void initCheck() {

		// Ad reporting waits two seconds on a background thread and is posted back through
		// handler; it is started before the network check, so it still runs when that check fails
		// and returns.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					handler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

		onNativeCount();
		VelritoBasePlatform.initPlatform(this);
		mPlatform = VelritoBasePlatform.getInstance();
		// Without network the retry dialog appears before initLanguageList runs, so languageList
		// stays null; the dialog's retry only calls checkVersion and never requests the language
		// again.
		if (!VelritoSDKUtil.checkNetworkState(this)) {
			showToast(getResString("velrito_no_network"));
			showUpdateExceptionDialog();
			return;
		}
		/* 增加国际化支持 */
		initLanguageList();
		// languageList must already be filled here, because the follow-system branch of the type
		// 12 reply reads it without a null check.
		languageAction.getLanguageList(VelritoConstant.GAME_CODE);
		checkVersion();
	}

	@VelritoPermissionInject(requestCode = 2003)
	public void checkPermission(int result) {
		System.out.println("result:" + result);
		// Both SETTING and FAIL report 400 and close the screen; values other than the three named
		// ones are ignored and the screen stays open.
		switch (result) {
			case VelritoPermissions.PERMISSION_SETTING:
				if (mPlatform.getVersionListener() != null) {
					mPlatform.getVersionListener().onCheckVersionResult(400, false);
				}
				finish();
				break;
			case VelritoPermissions.PERMISSION_FAIL:
				if (mPlatform.getVersionListener() != null) {
					mPlatform.getVersionListener().onCheckVersionResult(400, false);
				}
				finish();
				break;
			case VelritoPermissions.PERMISSION_SUCCESS:
				initCheck();
				break;
			default:
				break;
		}

	}


	/**
	 * 广告相关，开数、激活等
	 */
	public void onAdCount() {
		VelritoAdUtil.getInstance().sendAdRequest(this);
		initAppsFlyer();
		initAdmob();
	}

	/**
	 * 原生的广告相关处理
	 */
	public void onNativeCount() {

	}

	public static String profileId = "PROFILE_ID_PLACEHOLDER";

	/**
	 * admob广告处理
	 */
	public void initAdmob() {
		String admob_strings = null;
		try {
			// A failed lookup is swallowed, leaving null, so reporting is skipped.
			admob_strings = getResString("velrito_admob_strings");
		} catch (Exception e) {
		}
		if (admob_strings != null) {
			String[] str = admob_strings.split(":");
			// The string must split into exactly three colon-separated parts passed in order as
			// the reporter's arguments; any other count returns silently.
			if (str == null || str.length != 3) {
				return;
			}
			AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), str[0], str[1], str[2], false);
		}

	}

	/**
	 * af广告处理
	 */
	public void initAppsFlyer() {
		String appsFlyerDevKey = null;
		try {
			// A failed lookup is swallowed and tracking is skipped; otherwise the resource value
			// is used as the dev key.
			appsFlyerDevKey = getResString("velrito_appsflyer_strings");
		} catch (Exception e) {
		}
		if (appsFlyerDevKey != null) {
			AppsFlyerLib.getInstance().startTracking(this.getApplication(), appsFlyerDevKey);
			AppsFlyerLib.getInstance().setDebugLog(true);
			AppsFlyerLib.getInstance().setCurrencyCode("USD");
		}
	}

	@Override
	public void setVertical() {
		Bitmap bitmap = VelritoSDKUtil.readBitMap(this, this.getVelritoResId("velrito_logo_su", "drawable"));
		image.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}

	@Override
	public void setLandScape() {
		Bitmap bitmap = VelritoSDKUtil.readBitMap(this, this.getVelritoResId("velrito_logo_heng", "drawable"));
		image.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}

	/**
	 * 检测版本走向
	 */
	public void checkVersion() {
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			// The installed versionCode is sent as text, for example 11 becomes "11".
			action.checkVersion(VelritoConstant.GAME_CODE, "GET/Updol.do/getVersionInfo_appandroid", pi.versionCode + "");
		} catch (PackageManager.NameNotFoundException e) {
			this.showUpdateExceptionDialog();
		}
	}

	/**
	 * 进入游戏主界面
	 */
	public void goGameMain() {
		// Either hands control back to the registered listener with 200, or starts the activity
		// whose class name is the game_main string; the screen finishes in both cases.
		if (mPlatform.getVersionListener() != null) {
			mPlatform.getVersionListener().onCheckVersionResult(200, true);
		} else {
			Intent intent = new Intent();
			intent.setClassName(this, this.getString(this.getVelritoResId("game_main", "string")));
			startActivity(intent);
		}
		finish();
	}

	/**
	 * 版本更新发生异常，提供用户选择重试,退出
	 */
	public void showUpdateExceptionDialog() {
		// Skips the dialog once the activity is finishing. If the user backs out of the dialog,
		// neither the retry nor the cancel callback runs.
		if (!isFinishing()) {
			AlertDialog alert = new AlertDialog.Builder(this).setTitle(
					getResString("velrito_update_error_title")).setMessage(
					getResString("velrito_update_error_content")).setIcon(
					this.getVelritoResId("eff_logo_small", "drawable")).setPositiveButton(
					getResString("velrito_update_retry"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry only repeats the version request; permissions, ad reporting
							// and the language request are not rerun.
							checkVersion();
						}
					}).setNegativeButton(
					getResString("velrito_update_cancel"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							if (mPlatform.getVersionListener() != null) {
								mPlatform.getVersionListener().onCheckVersionResult(300, false);
							}
						}
					}).create();
			alert.show();
		}
	}

	@Override
	public void requestSuccess(Form form) {
		Map<String, Object> map = form.getData();
		// Type 10 is handled as the version reply, since it reads versionInfo; type 12 is handled
		// as the language reply.
		if (form.getRequestType() == 10) {
			// If under 2000 ms have passed since onCreate, it sleeps a full 2000 ms rather than
			// the remainder: a reply at 500 ms is handled at about 2500 ms.
			if (System.currentTimeMillis() - initTime < 2000) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (Integer.valueOf(map.get("code").toString()) == 1000) {// 1000：成功
				versionInfo = (VelritoVersionInfo) map.get("versionInfo");
				// isForce "2" goes straight to the game without comparing versions, so
				// showVersionUpdateDialog only runs for other values.
				if (versionInfo != null && "2".equals(versionInfo.getIsForce())) {
					goGameMain();
				} else if (versionInfo == null) {
					showUpdateExceptionDialog();
				} else {
					PackageInfo pi;
					try {
						pi = getPackageManager().getPackageInfo(getPackageName(), 0);
						// Example: realVersion "12" and versionCode 11 gives 12 > 11, so the
						// prompt shows; "11" or null continues to the game. A non-numeric
						// realVersion throws NumberFormatException out of this method.
						if (versionInfo != null && versionInfo.getRealVersion() != null
								&& Integer.parseInt(versionInfo.getRealVersion()) > pi.versionCode) {
							showVersionUpdateDialog();
						} else {
							goGameMain();
						}
					} catch (PackageManager.NameNotFoundException e) {
						// If the package lookup fails here, only a stack trace is printed and the
						// screen stays with no dialog and no listener call.
						e.printStackTrace();
					}
				}
			} else {
				showUpdateExceptionDialog();
			}
		} else if (form.getRequestType() == 12) {
			// 91000 is handled as success; 11000, 21000 and any other code log a message and fall
			// back to setDefaultLanguage.
			int code = Integer.valueOf(map.get("code").toString());
			if (code == 91000) {
				// 用户指定语言，按用户语言显示； 0:用户指定;1:跟随系统
				if ("0".equals(map.get("flag").toString())) {
					// A customlanguage that is empty or null would throw on toString further down,
					// so both cases are handled first.
					if (map.get("customlanguage") == null || "".equals(map.get("customlanguage"))) {
						setDefaultLanguage();
					} else {
						// Reached only when the value is non-null and not an empty string, so
						// toString is safe.
						String lanStr = map.get("customlanguage").toString();
						if (lanStr == null || "".equals(lanStr)) {
							setDefaultLanguage();
						} else {
							VelritoConstant.VELRITO_LANGUAGE_STATE = lanStr;
							String[] lan = lanStr.split("_");
							// Example: "zh_TW" gives setLanguage("zh","TW"); a value like "en" or
							// "a_b_c" splits into a count other than two and falls back to the
							// default.
							if (lan.length == 2) {
								setLanguage(lan[0], lan[1]);
							} else {
								setDefaultLanguage();
							}
						}
					}
				} else {
					// 如果为跟随系统，则取返回语言中第一个受支持的语言
					String langString = map.get("systemlanguage") == null ? "" : map.get("systemlanguage").toString();
					// Example: "en_US,zh_TW" skips en_US, which is not in languageList, then sets
					// zh_TW and stops. If no entry matches, neither the state nor the locale
					// changes.
					if (!"".equals(langString)) {
						String[] lanArray = langString.split(",");
						for (int i = 0; i < lanArray.length; i++) {
							if (languageList.contains(lanArray[i])) {
								VelritoConstant.VELRITO_LANGUAGE_STATE = lanArray[i];
								String[] lan = lanArray[i].split("_");
								if (lan.length == 2) {
									setLanguage(lan[0], lan[1]);
								} else {
									setDefaultLanguage();
								}
								break;
							}
						}
					} else {
						setDefaultLanguage();
					}
				}
			} else if (code == 11000) {
				VelritoLog.e(TAG, "获取语言：无对应结果！");
				setDefaultLanguage();
			} else if (code == 21000) {
				VelritoLog.e(TAG, "获取语言：参数无效！");
				setDefaultLanguage();
			} else {
				VelritoLog.e(TAG, "获取语言失败！");
				setDefaultLanguage();
			}
		}
	}

	/** 默认情况下进入“系统语言”对应的语言包 */
	private void setDefaultLanguage() {
		// Only a system locale whose language_country is in languageList, such as zh_TW, changes
		// VELRITO_LANGUAGE_STATE; any other locale leaves the value unchanged and never calls
		// setLanguage.
		Locale locale = this.getResources().getConfiguration().locale;
		if (languageList != null
				&& languageList.contains(locale.getLanguage() + "_" + locale.getCountry())) {
			VelritoConstant.VELRITO_LANGUAGE_STATE = locale.getLanguage() + "_" + locale.getCountry();
		}
	}

	/** 设置语言 */
	private void setLanguage(String language, String country) {
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// "zh" with "CN" gives simplified Chinese and any other zh country gives traditional; for
		// other languages the country is dropped, so "en","US" becomes Locale("en").
		if ("zh".equals(language)) {
			if ("CN".equals(country)) {
				config.locale = Locale.SIMPLIFIED_CHINESE;
			} else {
				config.locale = Locale.TRADITIONAL_CHINESE;
			}
		} else {
			config.locale = new Locale(language);
		}
		// Changes this app's Resources configuration; text that has already been drawn is not
		// reloaded by this call.
		resources.updateConfiguration(config, dm);
	}

	/** 初始化语言列表 */
	private void initLanguageList() {
		// Holds only zh_TW, so it is the only code that follow-system matching or
		// setDefaultLanguage can select.
		languageList = new ArrayList<String>();
		languageList.add("zh_TW"); // 繁体中文
	}

	@Override
	public void requestFail(Form form) {
		// Any failed request, whether version or language, shows the version retry dialog.
		showUpdateExceptionDialog();
	}

	/**
	 * 版本更新提示框
	 */
	private void showVersionUpdateDialog() {
		if (!isFinishing()) {
			AlertDialog alert;
			// "1" gets the dialog without a cancel button; other values get the one that can
			// continue to the game.
			if ("1".equals(versionInfo.getIsForce())) {
				alert = getUpdateDialog();
			} else {
				alert = getUpdateDialogCancel();
			}
			String update_c = this.versionInfo.getUpdateContent();
			String correct_c = this.versionInfo.getAddContent();
			String message = "";
			String wordkey = "*.";
			boolean isMsg = false;
			// With both texts present the message is "*.<modify label><add>\n*.<update
			// label><update>"; with neither, the default update text is used.
			if (correct_c != null && !"".equals(correct_c)) {
				message += wordkey + getResString("velrito_modify_content")
						+ correct_c;
				isMsg = true;
			}
			if (update_c != null && !"".equals(update_c)) {
				message += (isMsg ? "\n" + wordkey : wordkey) + getResString("velrito_update_content")
						+ update_c;
				isMsg = true;
			}
			if (!isMsg) {
				message = getResString("velrito_version_update_default");
			}
			// Backing out of either dialog is treated like its cancel path, so the forced dialog
			// still closes the screen with 400.
			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelUpdate(dialog, versionInfo);
				}
			});
			alert.setMessage(message);
			alert.show();
		}
	}

	/**
	 *
	 * 网络正常并且为普通版本更新如果取消按钮，处理....
	 */
	private AlertDialog getUpdateDialogCancel() {
		AlertDialog alert = new AlertDialog.Builder(this).setTitle(
				getResString("velrito_text_newversion") + versionInfo.getVersion()).setIcon(
				this.getVelritoResId("eff_logo_small", "drawable")).setPositiveButton(
				getResString("velrito_button_update"),// 确定
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the Google Play branch finishes here; without it the download
						// prompt stays up and its OK closes this activity.
						if (installedGooglePlay()) {
							go2DownloadGooglePlay();
							finish();
						} else {
							dialog.dismiss();
							showDownloadTypeDialog();
						}
					}
				}).setNegativeButton(
				getResString("velrito_button_cancel"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// For isForce "1" this reports 400 and closes the screen; otherwise it
						// continues to the game.
						cancelUpdate(dialog, versionInfo);
					}
				}).create();
		return alert;
	}

	private AlertDialog getUpdateDialog() {
		AlertDialog alert = new AlertDialog.Builder(this).setTitle(
				getResString("velrito_text_newversion") + versionInfo.getVersion()).setIcon(
				this.getVelritoResId("eff_logo_small", "drawable")).setPositiveButton(
				getResString("velrito_button_update"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The same button logic as the optional dialog, but no negative button, so
						// the back key is the only other way out.
						if (installedGooglePlay()) {
							go2DownloadGooglePlay();
							finish();
						} else {
							dialog.dismiss();
							showDownloadTypeDialog();
						}
					}
				}).create();
		return alert;
	}

	private void cancelUpdate(DialogInterface dialog, VelritoVersionInfo version) {
		// With a null dialog nothing happens, and neither the listener nor the navigation runs.
		if (dialog != null) {
			if ("1".equals(version.getIsForce())) {// 1:强制更新 2:可选更新
				dialog.dismiss();
				if (mPlatform.getVersionListener() != null) {
					mPlatform.getVersionListener().onCheckVersionResult(400, false);
				}
				finish();
			} else {
				dialog.dismiss();
				goGameMain();
			}
		}
	}

	/**
	 * 判断google play是否安装了
	 */
	private boolean installedGooglePlay() {
		boolean flag = false;
		// Scans every installed package for the Play Store's package name and stops at the first
		// match.
		List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			String packagename = packageInfo.packageName;
			// 判断安装包名是否为google play,若是则为true
			if ("com.android.vending".equals(packagename)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 跳转到Google Play下载页面，未配置游戏包名时按包名搜索
	 */
	private void go2DownloadGooglePlay() {
		Uri uri;
		// With no game package configured, the store is searched by the velrito_package_name
		// string; otherwise the web details page for that package is opened.
		if (versionInfo.getGameParkage() == null || "".equals(versionInfo.getGameParkage())) {
			uri = Uri.parse("market://search?q=" + ResLoader.getString(this, "velrito_package_name"));
		} else {
			uri = Uri.parse("https://play.google.com/store/apps/details?id=" + versionInfo.getGameParkage());
		}
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
		// Reports 400 right after launching the store; the callers then finish the screen.
		if (mPlatform.getVersionListener() != null) {
			mPlatform.getVersionListener().onCheckVersionResult(400, false);
		}
	}

	public void showDownloadTypeDialog() {
		AlertDialog alert = new AlertDialog.Builder(this).setTitle(
				getResString("velrito_text_prompt")).setIcon(
				this.getVelritoResId("eff_logo_small", "drawable")).setMessage(
				getResString("velrito_prompt_content")).setPositiveButton(
				getResString("velrito_confirm"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finish();
					}
				}).create();
		alert.show();
		// Reports 400 as soon as the dialog shows, before the user confirms; confirming only
		// cancels it and closes the screen.
		if (mPlatform.getVersionListener() != null) {
			mPlatform.getVersionListener().onCheckVersionResult(400, false);
		}
	}

	@Override
	@SuppressLint("Override")
	public void onRequestPermissionsResult(int request, String[] permissions, int[] grantResults) {
		// The helper gets the raw system result for every request code.
		VelritoPermissions.handlerPermissionResult(this, request, permissions, grantResults);
	}
}
