/*
 * Wraps Android runtime permission requests for an Activity and reports the final outcome back to
 * that Activity by reflection. requestPermissions asks the system only for permissions not yet
 * granted, and reports success at once when nothing needs asking. handlerPermissionResult takes
 * the system's answer. If anything was denied it shows a VelritoTips dialog that either opens the
 * app settings page or asks again. Every path ends in onHandlerCallback, which calls the
 * Activity's method annotated with the matching requestCode. It passes one of the three result
 * codes.
 */
package com.velrito.efunfunplatformbasesdk.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.velrito.view.ResLoader;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @功能描述 权限处理类
 */
public class VelritoPermissions {

    /**
     * The package name is appended to this prefix to build the URI that points the settings screen
     * at this app.
     */
    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案

    /**
     * These are the int values passed to the annotated callback. FAIL is sent when the user
     * cancels a dialog, SUCCESS when nothing is left denied, and SETTING when the settings page is
     * opened.
     */
    public static final int PERMISSION_FAIL = -1;

    public static final int PERMISSION_SUCCESS = 0;

    public static final int PERMISSION_SETTING = -2;

    /**
     * 发起权限申请
     */
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        // A null array returns without asking anything, and no callback fires at all.
        if (permissions != null) {
            // Below API 23 there are no runtime grants, so success is reported without checking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> neededPerList = new ArrayList<>();
                List<String> shouldShowList = new ArrayList<>();
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    // addPermission adds every ungranted permission to neededPerList. It returns
                    // true only for those whose rationale flag is false.
                    boolean isNeed = addPermission(activity, neededPerList, permission);
                    if (isNeed) {
                        shouldShowList.add(permission);
                    }
                }
                // Both branches request the same neededPerList, so any ungranted permission leads
                // to a request. For example, with CAMERA granted and RECORD_AUDIO not, only
                // RECORD_AUDIO is requested. The outcome arrives later through the system's
                // permission result, not here.
                if (shouldShowList.size() > 0) {
                    ActivityCompat.requestPermissions(activity, neededPerList.toArray(new String[neededPerList.size()]), requestCode);
                    return;
                }
                if (neededPerList.size() > 0) {
                    ActivityCompat.requestPermissions(activity, neededPerList.toArray(new String[neededPerList.size()]), requestCode);
                    return;
                }
                // Reached only when every permission is already granted, so the callback runs
                // synchronously inside this call.
                onHandlerCallback(activity, requestCode, PERMISSION_SUCCESS);
            } else {
                onHandlerCallback(activity, requestCode, PERMISSION_SUCCESS);
            }
        }

    }

    /**
     * 是否需要请求该权限
     */
    private static boolean addPermission(Activity activity, List<String> neededPerList, String permission) {
        // Returns true for an ungranted permission whose rationale is false, which covers one
        // never asked before and one denied with "don't ask again". Returns false for a granted
        // permission, or an ungranted one whose rationale should be shown.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            neededPerList.add(permission);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 申请权限结果处理
     */
    public static void handlerPermissionResult(final Activity activity, final int requestCode, final String[] permissions, int[] grantResults) {
        final List<String> shouldShowList = new ArrayList<>();
        List<String> deniedList = new ArrayList<>();
        final Map<String, Boolean> shouldMap = new HashMap<>();
        // grantResults is read at the same index as permissions, so it must be at least as long.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                String permission = permissions[i];
                // Right after a denial, a false rationale means the user asked not to be prompted
                // again, so only the settings page can grant it.
                boolean isShould = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                shouldMap.put(permission, isShould);
                deniedList.add(permission);
                if (isShould) {
                    shouldShowList.add(permission);
                }
            }
        }

        // An empty map means nothing was denied, which includes empty arrays.
        if (shouldMap.size() == 0) {
            onHandlerCallback(activity, requestCode, PERMISSION_SUCCESS);
            return;
        }
        // 有权限被拒绝且不再提示时，引导到系统设置
        for (Map.Entry<String, Boolean> entry : shouldMap.entrySet()) {
            // The first permanently denied permission shows the settings dialog and returns. The
            // retry dialog below therefore appears only when every denied permission can still be
            // asked.
            if (!entry.getValue()) {
                new VelritoTips(activity).setTitle(ResLoader.getString(activity, "eff_permission_title")).setMessage(ResLoader.getString(activity, "eff_permission_msg")).setOnDoubleListener(ResLoader.getString(activity, "eff_permission_cancel"), ResLoader.getString(activity, "eff_permission_setting"),
                        new VelritoTips.DoubleListener() {
                            @Override
                            public void onOk() {
                                // 系统配置界面
                                startAppSettings(activity);
                                // SETTING is reported right after the settings screen is launched,
                                // before the user changes anything there, so the caller has to
                                // check the grant again later.
                                onHandlerCallback(activity, requestCode, PERMISSION_SETTING);
                            }

                            @Override
                            public void onCancel() {
                                onHandlerCallback(activity, requestCode, PERMISSION_FAIL);
                            }

                        }).show();
                return;
            }
        }
        // At this point every denied permission had a true rationale, so shouldShowList holds
        // exactly the denied ones.
        new VelritoTips(activity).setTitle(ResLoader.getString(activity, "eff_permission_title")).setMessage(ResLoader.getString(activity, "eff_permission_msg")).setOnDoubleListener(ResLoader.getString(activity, "eff_permission_cancel"), ResLoader.getString(activity, "eff_permission_retry"),
                new VelritoTips.DoubleListener() {

                    @Override
                    public void onOk() {

                        // Retrying goes through requestPermissions again with only the denied
                        // permissions. No callback fires now, and the result comes from the next
                        // round.
                        requestPermissions(activity, requestCode, shouldShowList.toArray(new String[shouldShowList.size()]));
                    }

                    @Override
                    public void onCancel() {
                        onHandlerCallback(activity, requestCode, PERMISSION_FAIL);
                    }

                }).show();
    }

    /**
     * 权限申请最终结果回调
     */
    private static void onHandlerCallback(Object obj, int requestCode, int result) {
        // getDeclaredMethods lists only methods declared on the object's own class, not inherited
        // ones. Every annotated method whose requestCode matches is invoked with the result as its
        // single int argument. A signature that doesn't fit throws, and that is only printed.
        Method[] methodList = obj.getClass().getDeclaredMethods();
        for (Method method : methodList) {
            if (method.isAnnotationPresent(VelritoPermissionInject.class)) {
                VelritoPermissionInject efunPerInject = method
                        .getAnnotation(VelritoPermissionInject.class);
                int value = efunPerInject.requestCode();
                if (value == requestCode) {
                    // Needed so that a private annotated method can still be invoked.
                    method.setAccessible(true);
                    try {
                        method.invoke(obj, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Builds a text naming the permission groups in the list. Map keys remove duplicate codes, so
     * READ_CONTACTS and WRITE_CONTACTS give code 3 once. The text is app_name, then for each code
     * eff_permission_need, a space and the group label. CAMERA plus RECORD_AUDIO gives app_name,
     * need, " camera label", need, " microphone label", in HashMap iteration order. A list with no
     * known permissions returns an empty string.
     */
    private static String getPermissionMsg(Context context, List<String> list) {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        for (String permission : list) {
            int type = VelritoPermissionsGroup.getCheckType(permission);
            if (type != -1) {
                map.put(type, type);
            }
        }

        StringBuffer sb = new StringBuffer();

        if (map.size() > 0) {
            sb.append(ResLoader.getString(context, "app_name"));
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                int result = entry.getValue();
                sb.append(ResLoader.getString(context, "eff_permission_need"));
                switch (result) {
                    case 1:
                        sb.append(" " + ResLoader.getString(context, "eff_calendar"));
                        break;
                    case 2:
                        sb.append(" " + ResLoader.getString(context, "eff_camera"));
                        break;
                    case 3:
                        sb.append(" " + ResLoader.getString(context, "eff_contacts"));
                        break;
                    case 4:
                        sb.append(" " + ResLoader.getString(context, "eff_location"));
                        break;
                    case 5:
                        sb.append(" " + ResLoader.getString(context, "eff_microphone"));
                        break;
                    case 6:
                        sb.append(" " + ResLoader.getString(context, "eff_phone"));
                        break;
                    case 7:
                        sb.append(" " + ResLoader.getString(context, "eff_sensors"));
                        break;
                    case 8:
                        sb.append(" " + ResLoader.getString(context, "eff_sms"));
                        break;
                    case 9:
                        sb.append(" " + ResLoader.getString(context, "eff_storage"));
                        break;
                    default:
                        break;
                }
            }
        }
        return sb.toString();
    }

    /**
     * 启动应用的设置
     */
    private static void startAppSettings(Activity activity) {
        // Opens the system's application details screen, where the user can turn permissions on by
        // hand.
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
