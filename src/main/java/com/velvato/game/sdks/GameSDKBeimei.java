/*
 * Adapts the Velrito platform SDK to the game's GameSDKInterface and reports each result back to
 * Unity. Start-up has two halves: init() sets one flag, and the version-check callback started by
 * init2() sets the other; whichever finishes second sends "1_success" to the Unity "driver"
 * object. Login, pay and most extFunc actions run on the UI thread and pass the shared currentUser
 * and currentServerInfo. These fields are refilled by the login, bind, server-check and
 * change-server callbacks, so the calls see whatever was stored last, which is null before the
 * first login. Each time the server changes, UnitySendServerInfo pushes the new details to Unity.
 */
package com.velvato.game.sdks;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.listener.VelritoBindListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoChangeServiceListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoCheckVersionListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoLoginListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoPayListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoUserServiceListener;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velvato.game.GameActivity;
import com.velvato.game.HaoyueUtils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSDKBeimei extends GameSDKInterface implements VelritoLoginListener {
    /**
     * Assigned only in init2; login, pay, userCenter and extFunc all dereference it, so init2 must
     * have run before any of them.
     */
    private VelritoBasePlatform mPlatform;

    private long myUserId;
    /**
     * Nothing in this class changes it, so doesFileExist is always asked for the size 0.
     */
    private long mFileSize = 0L;
    /**
     * Static, so CheckNeedBind can read it without an instance; it is replaced by login and by
     * every bind callback (pay, bind, CustomerService).
     */
    private static VelritoUser currentUser;
    private VelritoServerInfo currentServerInfo;
    /**
     * Set by init(); paired with _inited2 so the ready message is sent once both halves are done,
     * in either order.
     */
    private boolean _inited = false;
    /**
     * Set only when the version check returns 200.
     */
    private boolean _inited2 = false;
    /**
     * Filled by enterScene and passed to the customer-service centre; it stays null until
     * enterScene has parsed a role.
     */
    private String roleName = null;
    int i = 0;

    @Override
    public void init() {
        Log.d("Unity", "init now1");
        // If init2's check already passed, this call sends the ready message; otherwise the
        // version-check callback sends it later.
        _inited = true;
        if (_inited2) {
            UnityPlayer.UnitySendMessage("driver", "SDKKitOnResponse", "1_success");
        }
    }

    @Override
    public void init2(Bundle savedInstanceState) {
        mPlatform = VelritoBasePlatform.getInstance();
        // An empty permission list is handed to the platform.
        ArrayList<String> permissions = new ArrayList<String>();
        /** 初始化SDK,检查版本 */
        VelritoBasePlatform.initPlatform(GameActivity.This, permissions, new VelritoCheckVersionListener() {

            @Override
            public void onCheckVersionResult(int resultCode, boolean is_success) {
                HaoyueUtils.logUnity("result code = " + resultCode);
                // 200: 可以继续，两步初始化都完成后通知Unity
                if (resultCode == 200) {
                    _inited2 = true;
                    if (_inited) {
                        UnityPlayer.UnitySendMessage("driver", "SDKKitOnResponse", "1_success");
                    }
                } else if (resultCode == 400) {
                    // Codes 400 and 300 both show a tip and close the activity; any other code
                    // neither marks ready nor quits, so Unity then never gets "1_success".
                    HaoyueUtils.showTip("版本更新,退出");
                    GameActivity.This.finish();
                } else if (resultCode == 300) {
                    HaoyueUtils.showTip("版本更新异常,退出");
                    GameActivity.This.finish();
                }
            }
        });
    }

    /**
     * Builds the expansion file name from the installed versionCode and checks that the file
     * exists with size mFileSize; if the package's own info cannot be found, it reports the files
     * as delivered (true).
     */
    boolean expansionFilesDelivered() {
        try {
            PackageManager pm = GameActivity.This.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(GameActivity.This.getPackageName(), 0);
            String fileName = HaoyueUtils.getExpansionAPKFileName(GameActivity.This, true, pi.versionCode);

            // check that it exists and the size matches
            return HaoyueUtils.doesFileExist(GameActivity.This, fileName, mFileSize, false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public void login() {
        Log.e("Unity", "login now");
        // Captured because inside the Runnable `this` is the Runnable; the platform reports back
        // through onLoginResult on this object.
        final GameSDKBeimei beimei = this;
        GameActivity.This.runOnUiThread(new Runnable() {
            public void run() {
                mPlatform.velritoLogin(GameActivity.This, beimei);
            }
        });
    }

    /** 登陆成功后返回用户信息EfunfunUser和服务器信息EfunfunServerInfo */
    @Override
    public void onLoginResult(VelritoUser user, VelritoServerInfo serverInfo) {
        HaoyueUtils.logUnity("login success");
        // A null server only shows a tip: the null is still stored, and the catch-all in
        // UnitySendServerInfo absorbs the failure when it reads the fields.
        if (serverInfo == null) {
            HaoyueUtils.showTip("伺服器為空！");
        }


        currentUser = user;
        currentServerInfo = serverInfo;

        // Server details go first, so Unity receives SetCurrentServer before the login info.
        UnitySendServerInfo();
        HaoyueUtils.unitySendLoginInfo(user.getLoginId(), user.getValue());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void auth(String id) {
        // The id is ignored; authentication simply starts the SDK login again.
        login();
    }

    @Override
    public void pay(String id) {
        try {
            Log.e("Unity", "pay start");

            // Expects JSON with "roleId" and "roleName"; bad JSON or a missing key throws
            // JSONException, which is logged, and no payment is started.
            JSONObject js = new JSONObject(id);
            GameSDKManager.getSDKType();

            // Final copies are needed so the anonymous Runnable can capture them.
            final String tempRoleId = js.getString("roleId");
            final String tempRoleName = js.getString("roleName");

            GameActivity.This.runOnUiThread(new Runnable() {
                public void run() {
                    mPlatform.velritoPay(GameActivity.This, currentUser, currentServerInfo, tempRoleName, tempRoleId, new VelritoBindListener() {
                        @Override
                        public void onBindResult(VelritoUser user) {
                            // A bind made during payment replaces the shared user for later calls.
                            currentUser = user;
                        }
                    }, new VelritoPayListener() {
                        @Override
                        public void onPaySuccess(int amount) {
                            // A successful payment is only logged; nothing is sent to Unity from
                            // here.
                            HaoyueUtils.logUnity("paysucc:" + amount);
                        }
                    });
                }
            });
        } catch (JSONException e) {
            Log.e("Unity", "pay excetion:" + e.getMessage());
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void configurationChanged(Configuration newConfig) {
    }

    @Override
    public void saveInstanceState(Bundle outState) {
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void backPressed() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void restart() {

    }

    @Override
    public void userCenter() {
        HaoyueUtils.logUnity("userCenter1");
        GameActivity.This.runOnUiThread(new Runnable() {
            public void run() {
                // The SDK login state is cleared first, then HaoyueUtils.logout() runs, both on
                // the UI thread.
                mPlatform.velritoClearAccountLoginState(GameActivity.This);
                HaoyueUtils.logout();

            }
        });
    }

    @Override
    public void enterScene(String config) {
        try {
            JSONObject js = new JSONObject(config);
            final String roleId = js.getString("roleId");
            // roleName is stored before the last two keys are read, so if "loginServerId" or
            // "binduserNoticeUrl" is missing, the new roleName is kept even though the catch
            // branch runs.
            roleName = js.getString("roleName");
            String loginServerId = js.getString("loginServerId");
            String binduserNoticeUrl = js.getString("binduserNoticeUrl");

            Log.e("Unity", "enterScene:" + roleId + " " + roleName + " " + loginServerId);
            Log.e("Unity", "noticeUrl:" + binduserNoticeUrl);

            GameActivity.This.runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        } catch (JSONException e) {
            Log.d("Unity", "enterScene excetion:" + config);
        }
    }

    @Override
    public void extFunc(String type, String config) {
        try {
            JSONObject js = new JSONObject();
            // An empty config leaves an empty object; a non-empty config that is not valid JSON
            // jumps to the catch, so no action runs.
            if (!config.equals(""))
                js = new JSONObject(config);
            // Types are matched exactly and case-sensitively; an unknown type does nothing.
            if (type.equals("check_server")) {
                mPlatform.velritoUserServiceLogin(GameActivity.This, currentUser, currentServerInfo, new VelritoUserServiceListener() {
                    @Override
                    public void onUserServiceResult(int resultCode, String message, VelritoServerInfo serverInfo) {
                        HaoyueUtils.logUnity("resultCode:" + resultCode + " message:" + message + " serverInfo:" + serverInfo);
                        // 0 means success: the new server is stored and pushed, then
                        // CheckServerResult goes out with an empty message; any other code sends
                        // the SDK message instead and keeps the old server.
                        if (resultCode == 0) {
                            currentServerInfo = serverInfo;
                            UnitySendServerInfo();
                            HaoyueUtils.sendU3dMessage("CheckServerResult", "");
                        } else {
                            HaoyueUtils.sendU3dMessage("CheckServerResult", message);
                        }
                    }
                });

            } else if (type.equals("change_server")) {
                // Only a success callback is given, so a failed change leaves currentServerInfo as
                // it was.
                mPlatform.velritoChangeService(GameActivity.This, currentUser, new VelritoChangeServiceListener() {
                    @Override
                    public void changeSuccess(VelritoServerInfo serverInfo) {
                        currentServerInfo = serverInfo;
                        UnitySendServerInfo();
                    }
                });
            } else if (type.equals("fb_invite_friends")) {
                return;
            } else if (type.equals("bind")) {
                // Unlike the other calls, the listener comes before the user in this signature.
                mPlatform.velritoBindGuestUser(GameActivity.This, new VelritoBindListener() {
                    @Override
                    public void onBindResult(VelritoUser user) {
                        currentUser = user;
                    }
                }, currentUser);
            } else if (type.equals("CustomerService")) {
                // Passes the roleName saved by enterScene, which is null if no scene has been
                // entered.
                mPlatform.velritoCSCenter(GameActivity.This, currentUser, currentServerInfo, roleName, new VelritoBindListener() {

                    @Override
                    public void onBindResult(VelritoUser user) {
                        currentUser = user;
                    }
                });
            }
        } catch (JSONException e) {
            Log.e("Unity", "payFeedback excetion:" + config);
        }
    }

    public static String CheckNeedBind() {
        // Returns the text "true" only when the user's state is "1", and "false" for any other
        // state, so Unity gets a string.
        return currentUser.getState().equals("1") ? "true" : "false";
    }

    /**
     * Sends the current server to Unity as JSON with keys ip, port, status, serverid and name;
     * because every Throwable is caught, a null currentServerInfo or a failing getter is only
     * logged, and no message is sent.
     */
    private void UnitySendServerInfo() {
        try {
            JSONObject jdata = new JSONObject();
            jdata.put("ip", currentServerInfo.getAddress());
            jdata.put("port", currentServerInfo.getPort());
            jdata.put("status", currentServerInfo.getStatus());
            jdata.put("serverid", currentServerInfo.getServerid());
            jdata.put("name", currentServerInfo.getName());
            HaoyueUtils.sendU3dMessage("SetCurrentServer", jdata.toString());
        } catch (Throwable e) {
            e.printStackTrace();
            HaoyueUtils.logUnity(e.getMessage());
        }
    }
}
