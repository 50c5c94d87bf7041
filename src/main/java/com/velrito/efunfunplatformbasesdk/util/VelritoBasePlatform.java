/*
 * Singleton entry point that the game calls for initialization, login, payment, binding, customer
 * service and server choice. Each flow stores its listeners here and starts the matching screen.
 * Login state is kept in the velrito_login preferences: the user and the chosen server as JSON,
 * plus guest and bind values. saveLoginInfo saves the user, picks a server (the saved one,
 * otherwise the recommended one), closes every registered login screen and then calls the login
 * listener. Server requests use a new VelritoServerAction per call with a Callback that only logs
 * failures.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velrito.core.Form;
import com.velrito.core.VelritoBaseAction;
import com.velrito.core.VelritoRequestListener;
import com.velrito.efunfunplatformbasesdk.action.VelritoServerAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.listener.VelritoBindListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoChangeServiceListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoCheckVersionListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoLoginListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoPayListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoUserServiceListener;
import com.velrito.efunfunplatformbasesdk.ui.VelritoAdAndVersionActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoBindActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoCsCaseActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoPayIndexActivty;
import com.velvato.game.sdks.GameSDKManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台入口：初始化、登录、支付、绑定、客服、选服，并保存登录状态
 */
public class VelritoBasePlatform {

	/** 为 true 时登录页用已保存的账号直接登录 */
	public static boolean LOGIN_TYPE_FLAG = false;

	/**
	 * VelritoLoginActivity keeps its fallback device id in this same preferences file.
	 */
	public static final String PREFS = "velrito_login";
	public static final String KEY_GUEST = "is_guest";
	private static final String KEY_USER = "user";
	private static final String KEY_SERVER = "server";
	private static final String KEY_BIND_STATE = "is_bind_state";
	private static final String KEY_BIND_ACCOUNT = "bind_account";

	private static VelritoBasePlatform instance;

	private VelritoCheckVersionListener versionListener;
	private VelritoLoginListener loginListener;
	private VelritoPayListener payListener;
	private VelritoBindListener bindListener;
	/** 登录流程中打开的界面，登录成功后一起关闭 */
	private List<Activity> loginScreens = new ArrayList<Activity>();

	/**
	 * Lazy, unsynchronized singleton; its listeners and screen list live as long as the process.
	 */
	public static VelritoBasePlatform getInstance() {
		if (instance == null) {
			instance = new VelritoBasePlatform();
		}
		return instance;
	}

	/** 初始化平台：申请权限并检查版本，结果交给 versionListener */
	public static void initPlatform(Activity activity, ArrayList<String> permissions, VelritoCheckVersionListener versionListener) {
		// The listener is stored before the version screen starts, so that screen can fetch it
		// through getVersionListener.
		getInstance().versionListener = versionListener;
		initPlatform(activity);
		Intent intent = new Intent(activity, VelritoAdAndVersionActivity.class);
		intent.putStringArrayListExtra("permissions", permissions);
		activity.startActivity(intent);
	}

	/** 读取游戏标识 */
	public static void initPlatform(Activity activity) {
		// Sets the global game code, which the activation report reads later.
		VelritoConstant.GAME_CODE = GameSDKManager.getMetaValue(activity, "com.velrito.gamecode");
	}

	public VelritoCheckVersionListener getVersionListener() {
		return versionListener;
	}

	public VelritoPayListener getPayListener() {
		return payListener;
	}

	public VelritoBindListener getBindListener() {
		return bindListener;
	}

	public void velritoLogin(Activity activity, VelritoLoginListener listener) {
		loginListener = listener;
		// Makes the login screen log in at once with a saved account; nothing in this class resets
		// the flag.
		LOGIN_TYPE_FLAG = true;
		activity.startActivity(new Intent(activity, VelritoLoginActivity.class));
	}

	public void addLoginScreen(Activity activity) {
		loginScreens.add(activity);
	}

	/** 已保存的登录账号，没有时为 null */
	public VelritoUser getLoginUser(Context context) {
		return read(context, KEY_USER, VelritoUser.class);
	}

	/**
	 * 保存登录信息，把用户和当前服务器交给登录回调，关闭登录界面
	 */
	public void saveLoginInfo(final Activity activity, final VelritoUser user, boolean isGuest, String loginType) {
		// 调用的界面（如注册页）也一起关闭
		if (!loginScreens.contains(activity)) {
			// contains keeps a screen from being added, and so finished, twice.
			loginScreens.add(activity);
		}
		// The guest flag and the user are saved before the server lookup, so they stay saved even
		// if that request fails, in which case Callback only logs and loginDone is not reached.
		prefs(activity).edit().putBoolean(KEY_GUEST, isGuest).apply();
		write(activity, KEY_USER, user);
		VelritoServerInfo server = read(activity, KEY_SERVER, VelritoServerInfo.class);
		// A server saved by an earlier choice skips the network request.
		if (server != null) {
			loginDone(user, server);
			return;
		}
		// 没有选过服务器时取平台推荐的服务器
		serverAction(activity, new Callback() {
			@Override
			public void requestSuccess(Form form) {
				List<VelritoServerInfo> servers = (List<VelritoServerInfo>) form.getData().get("servers");
				VelritoServerInfo recommend = null;
				// Example: for servers A, B and C with recommend equal to B's id, A is taken
				// first, B replaces it, and C does not match, so B is kept. With no match the
				// first server stays, and an empty or missing list gives null.
				for (int i = 0; servers != null && i < servers.size(); i++) {
					if (recommend == null || servers.get(i).getServerid().equals(form.getData().get("recommend"))) {
						recommend = servers.get(i);
					}
				}
				// The recommended server is passed on but not saved, so each login without a
				// chosen server asks for the list again.
				loginDone(user, recommend);
			}
		}).getServerList(user.getLoginId());
	}

	private void loginDone(VelritoUser user, VelritoServerInfo server) {
		// Finishes every registered screen and clears the list, so no screen of this flow is kept
		// after login.
		for (Activity screen : loginScreens) {
			screen.finish();
		}
		loginScreens.clear();
		// When login was not started through velritoLogin, the screens still close but no listener
		// is told.
		if (loginListener != null) {
			loginListener.onLoginResult(user, server);
		}
	}

	/** 绑定成功的账号保存为登录账号（不再是试玩） */
	public void saveBindUser(Context context, VelritoUser user) {
		// Clearing the guest flag makes the saved user count as a full account.
		prefs(context).edit().putBoolean(KEY_GUEST, false).apply();
		write(context, KEY_USER, user);
	}

	/** 清除已保存的登录账号；试玩标记留着（找回账号页据此显示试玩页），下次登录时覆盖 */
	public void velritoClearAccountLoginState(Activity activity) {
		// The chosen server also stays saved.
		prefs(activity).edit().remove(KEY_USER).apply();
	}

	public void velritoPay(Activity activity, VelritoUser user, VelritoServerInfo server, String roleName, String roleId,
			VelritoBindListener bindListener, VelritoPayListener payListener) {
		// Stored so that VelritoBindActivity can pass both listeners on when a bind started from
		// payment returns to payment.
		this.bindListener = bindListener;
		this.payListener = payListener;
		Intent intent = new Intent(activity, VelritoPayIndexActivty.class);
		intent.putExtra("userinfo", user);
		intent.putExtra("serverinfo", server);
		intent.putExtra("role", roleName);
		intent.putExtra("rid", roleId);
		activity.startActivity(intent);
	}

	/** 检查用户能否进入该服务器：0 可进入（回调平台返回的服务器信息），否则为服务器返回的错误码和提示 */
	public void velritoUserServiceLogin(Activity activity, VelritoUser user, VelritoServerInfo server,
			final VelritoUserServiceListener listener) {
		serverAction(activity, new Callback() {
			@Override
			public void requestSuccess(Form form) {
				// The reply's code must be an Integer, and a missing message becomes an empty
				// string.
				int code = (Integer) form.getData().get("code");
				Object message = form.getData().get("message");
				listener.onUserServiceResult(code, message == null ? "" : message.toString(),
						(VelritoServerInfo) form.getData().get("serverinfo"));
			}
		}).checkServer(user.getLoginId(), server.getServerid());
	}

	/** 取服务器列表让用户选择，选中的服务器保存为当前服务器 */
	public void velritoChangeService(final Activity activity, VelritoUser user, final VelritoChangeServiceListener listener) {
		serverAction(activity, new Callback() {
			@Override
			public void requestSuccess(Form form) {
				final List<VelritoServerInfo> servers = (List<VelritoServerInfo>) form.getData().get("servers");
				// Names are listed in server order, so which indexes servers directly.
				String[] names = new String[servers.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = servers.get(i).getName();
				}
				new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The choice is saved before the listener runs, so later logins use it
						// instead of the recommendation.
						write(activity, KEY_SERVER, servers.get(which));
						listener.changeSuccess(servers.get(which));
					}
				}).show();
			}
		}).getServerList(user.getLoginId());
	}

	public void velritoBindGuestUser(Activity activity, VelritoBindListener listener, VelritoUser user) {
		// A plain bind with no role, server or bind type, so it never returns to payment.
		velritoBindGuestUser(activity, null, null, listener, user, null, null);
	}

	/** 打开试玩账号绑定界面；bindType 为 "pay_bind_type" 时绑定后回到支付 */
	public void velritoBindGuestUser(Activity activity, String roleName, String roleId, VelritoBindListener listener,
			VelritoUser user, VelritoServerInfo server, String bindType) {
		// VelritoBindActivity reads this through getBindListener when the bind succeeds.
		bindListener = listener;
		Intent intent = new Intent(activity, VelritoBindActivity.class);
		intent.putExtra("userinfo", user);
		intent.putExtra("serverinfo", server);
		intent.putExtra("role", roleName);
		intent.putExtra("rid", roleId);
		intent.putExtra("bind_type", bindType);
		activity.startActivity(intent);
	}

	public void velritoCSCenter(Activity activity, VelritoUser user, VelritoServerInfo server, String roleName,
			VelritoBindListener listener) {
		// Stores the bind listener for getBindListener, then opens the case list with only the
		// user.
		bindListener = listener;
		Intent intent = new Intent(activity, VelritoCsCaseActivity.class);
		intent.putExtra("userinfo", user);
		activity.startActivity(intent);
	}

	public void setIsBindState(Context context, boolean isBind) {
		prefs(context).edit().putBoolean(KEY_BIND_STATE, isBind).apply();
	}

	public void setBindAccount(Context context, String account) {
		prefs(context).edit().putString(KEY_BIND_ACCOUNT, account).apply();
	}

	public String getBindAccount(Context context) {
		// An empty string means no bind account is saved.
		return prefs(context).getString(KEY_BIND_ACCOUNT, "");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static void write(Context context, String key, Object dto) {
		try {
			// DTOs are saved as JSON text through VelritoBaseAction. On a conversion error only a
			// log is written, and the previous value stays.
			prefs(context).edit().putString(key, VelritoBaseAction.toJson(dto).toString()).apply();
		} catch (JSONException e) {
			VelritoLog.e("VelritoBasePlatform", e.toString());
		}
	}

	private static <T> T read(Context context, String key, Class<T> clazz) {
		String json = prefs(context).getString(key, null);
		try {
			// A missing key and unparsable JSON both yield null, which callers treat as nothing
			// saved.
			return json == null ? null : VelritoBaseAction.toDto(new JSONObject(json), clazz);
		} catch (JSONException e) {
			return null;
		}
	}

	private static VelritoServerAction serverAction(Context context, VelritoRequestListener listener) {
		VelritoServerAction action = new VelritoServerAction();
		// A new action per call is bound to the given listener, so two requests never share a
		// listener.
		action.setListener(context, listener);
		return action;
	}

	/** 平台自身的请求回调，无返回时只记日志 */
	private abstract static class Callback implements VelritoRequestListener {
		@Override
		public void requestFail(Form form) {
			// Failures are logged with the request type only; subclasses here do not override
			// this, so their caller is not told of the failure.
			VelritoLog.e("VelritoBasePlatform", "request " + form.getRequestType() + " failed");
		}
	}
}
