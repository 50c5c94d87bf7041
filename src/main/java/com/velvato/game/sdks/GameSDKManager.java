/*
 * Static front for the single GameSDKInterface in use: initInstance loads the class named by the
 * "sdk_class_name" meta-data, and nearly every other method forwards to it. init and init2 each
 * create the instance on demand. Lifecycle, scene and role calls skip when there is no instance.
 * login, auth, logout, switchAccount, quitGame, pay, userCenter, extFunc and onWindowFocusChanged
 * call it directly, so they need a successful initInstance first. It also keeps a six-digit SDK
 * type code, returns push keys with a meta-data fallback, and reads meta-data values.
 */
package com.velvato.game.sdks;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.velvato.game.GameActivity;
import com.velvato.game.push.KJPushManager;
import com.velvato.game.push.MyReceiver;
import com.iflytek.cloud.SpeechUtility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSDKManager {

    public static final String MIPUSH_TAG = "com.xiaomi.mipushdemo";
    public static Application MyApp = null;
    // 默认6位，不足6位时前面补0
    private static String _SDKType = "000064";
    // SDK实现的实例
    private static GameSDKInterface _instance = null;

    /**
     * 初始化SDK
     */
    public static void init() {
        initInstance();
        // SpeechUtility is created with the activity after the instance is built but before the
        // SDK's own init runs.
        SpeechUtility.createUtility(GameActivity.This, "appid=YOUR_IFLYTEK_APPID");
        _instance.init();
    }

    public static void init2(Bundle bundle) {
        initInstance();
        _instance.init2(bundle);
    }

    /**
     * 登陆SDK
     */
    public static void login() {
        _instance.login();
    }


    public static void auth(String args) {
        _instance.auth(args);
    }

    /**
     * 登出SDK
     */
    public static void logout() {
        _instance.logout();
    }


    /**
     * 切换账号
     */
    public static void switchAccount() {
        _instance.switchAccount();
    }


    /**
     * 退出游戏
     */
    public static void quitGame() {
        _instance.quitGame();
    }

    /**
     * 支付
     *
     * @param config 支付参数
     */
    public static void pay(String config) {
        _instance.pay(config);
    }

    public static void pause() {
        // The null check lets lifecycle callbacks arrive before init or after a failed load
        // without throwing.
        if (_instance != null) {
            _instance.pause();
        }
    }

    public static void resume() {
        if (_instance != null) {
            _instance.resume();
        }
    }

    public static void stop() {
        if (_instance != null) {
            _instance.stop();
        }
    }

    public static void start() {
        if (_instance != null) {
            _instance.start();
        }
    }

    public static void restart() {
        if (_instance != null) {
            _instance.restart();
        }
    }

    public static void finish() {
        if (_instance != null) {
            _instance.finish();
        }
    }

    public static void destroy() {
        if (_instance != null) {
            _instance.destroy();
        }
    }

    //configurationChanged
    public static void configurationChanged(Configuration newConfig) {
        if (_instance != null) {
            _instance.configurationChanged(newConfig);
        }
    }

    //保存instanceState
    public static void saveInstanceState(Bundle outState) {
        if (_instance != null) {
            _instance.saveInstanceState(outState);
        }
    }

    //onActivityResult
    public static void onActivityResult(int requestCode,
                                        int resultCode,
                                        Intent data) {
        if (_instance != null) {
            _instance.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void backPressed() {
        if (_instance != null) {
            _instance.backPressed();
        }
    }

    public static void onNewIntent(Intent intent) {
        if (_instance != null) {
            _instance.onNewIntent(intent);
        }
    }


    /**
     * 进入场景
     *
     * @param config
     */
    public static void enterScene(String config) {
        if (_instance != null) {
            _instance.enterScene(config);
        }
    }

    //设置商品码
    public static void setGoodsCode(String goodcode) {
        if (_instance != null) {
            _instance.setGoodsCode(goodcode);
        }
    }

    public static void payFeedback(String config) {
        if (_instance != null) {
            _instance.payFeedback(config);
        }
    }

    //创建角色
    public static void createRole(String config) {
        if (_instance != null) {
            _instance.createRole(config);
        }
    }

    public static void roleUpgrade(String config) {
        if (_instance != null) {
            _instance.roleUpgrade(config);
        }
    }

    public static void uploadScore(String topnid, String score) {
        if (_instance != null) {
            _instance.uploadScore(topnid, score);
        }
    }

    //登录统计
    public static void loginStastic(String msg) {
        if (_instance != null) {
            _instance.loginStastic(msg);
        }
    }

    public static void realNameRegister(){
        if (_instance != null) {
            _instance.realNameRegister();
        }
    }


    public static void setUid(String uid) {
        if (_instance != null) {
            _instance.setUid(uid);
        }
    }

    public static void setSDKType(String type) {
        // Shorter codes are left-padded with zeros: for "64", 6 - 2 = 4, so "0000" + "64" gives
        // "000064". A code of six or more characters is kept as it is.
        if (type.length() < 6) {
            String zero = "000000";
            type = zero.substring(0, 6 - type.length()) + type;
        }
        _SDKType = type;
        // The instance is created here so that a subclass's non-empty getSdkType can override the
        // code that was just set.
        if (_instance == null)
            initInstance();
        if (_instance != null && !"".equals(_instance.getSdkType()))
            _SDKType = _instance.getSdkType();
    }

    public static String getSDKType() {
        return _SDKType;
    }

    public static String getPushKey() {
        if (null != _instance) {
            String temp = _instance.getPushKey();
            if (null != temp && !temp.isEmpty()) {
                return temp;
            }
        }
        // Falls back to the meta-data value with every "mipush_" occurrence removed, so
        // "mipush_123" gives "123". A missing key gives "".
        return GameActivity.getMetaValue("mipush_appkey").replace("mipush_", "");
    }

    public static String getPushAppId() {
        if (null != _instance) {
            String temp = _instance.getPushAppId();
            if (null != temp && !temp.isEmpty()) {
                return temp;
            }
        }
        return GameActivity.getMetaValue("mipush_appid").replace("mipush_", "");
    }

    /**
     * 用户中心
     */
    public static void userCenter() {
        _instance.userCenter();
    }

    public static void extFunc(String msgType, String msg) {
        // StartPush is handled here first, by reading "deviceId" and "pullDataUrl" and starting
        // the push worker; bad JSON only logs and skips the push.
        if (msgType.equals("StartPush")) {
            try {
                JSONObject js = new JSONObject(msg);
                String clientId = js.getString("deviceId");
                String recvUrl = js.getString("pullDataUrl");
                Log.e("Unity","StartPush:"+clientId+","+recvUrl);
                KJPushManager.create().startWork(GameActivity.This.getApplicationContext(), MyReceiver.class, clientId, recvUrl);
            } catch (JSONException e) {
                Log.e("Unity", "payFeedback excetion:" + msg);
            }
        }
        // Every type is forwarded to the instance, StartPush included.
        _instance.extFunc(msgType, msg);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        _instance.onWindowFocusChanged(hasFocus);
    }

    /**
     * 初始化SDK实例
     *
     * @return
     */
    public static GameSDKInterface initInstance() {
        // Only the first successful call creates the instance, and later calls return that same
        // object. Any failure is logged and null is returned: an unknown class name, a class that
        // is not a GameSDKInterface, or one without an accessible no-argument constructor.
        // _instance then stays null, so the next call tries again.
        Log.d("Unity", "initInstance now....");
        GameSDKInterface instance = null;
        String name = GameActivity.getMetaValue("sdk_class_name");
        try {
            if (_instance == null) {
                Class<?> clazz = Class.forName(name);
                // Class.newInstance needs a public no-argument constructor and the cast throws
                // ClassCastException for any other type; both end in the catch.
                _instance = (GameSDKInterface) clazz.newInstance();
            }
            instance = _instance;
        } catch (Exception e) {
            Log.d("Unity", "enterScene excetion:" + name + "," + e.toString());
        }
        return instance;
    }

    /**
     * 获取meta-data中的值
     *
     * @param context
     * @param metaKey
     * @return
     */
    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                Object temp = metaData.get(metaKey);
                if (null != temp) {
                    apiKey = temp.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("Unity", "get meta:" + metaKey + " error:");
        }
        if (apiKey != null) {
            Log.d("Unity", "get meta:" + metaKey + " :" + apiKey);
        }

        // Logged again whether or not a value was found, so a found value appears twice in the
        // log.
        Log.d("Unity", "get meta:" + metaKey + " :" + apiKey);
        if (apiKey == null) {
            apiKey = "";
        }
        return apiKey;
    }

    /**
     * True only if a running process has this process's pid and is named exactly after the
     * package, which identifies the app's main process; any other process of the app gets false.
     */
    private static boolean shouldInit(Application app) {
        ActivityManager am = ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        List<RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = app.getPackageName();
        int myPid = Process.myPid();
        for (RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
