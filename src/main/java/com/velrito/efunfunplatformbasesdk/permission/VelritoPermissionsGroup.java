/*
 * Maps Android runtime permission names onto nine group codes, 1 to 9, so callers can tell which
 * kind of sensitive access a permission belongs to. getCheckType tests the name against fixed
 * lists in order and returns the code of the first match, or -1 for any other name.
 * VelritoPermissions uses these codes to choose the label shown for each group.
 */
package com.velrito.efunfunplatformbasesdk.permission;

import android.Manifest;

/**
 * @功能描述 Android6.0 敏感权限集合
 */
public class VelritoPermissionsGroup {

    /**
     * 日历 CALENDAR <br/>
     * 照相 CAMERA<br/>
     * 通讯录 CONTACTS<br/>
     * 定位 LOCATION <br/>
     * 麦克风 MICROPHONE <br/>
     * 电话 PHONE <br/>
     * 传感器 SENSORS <br/>
     * 短信 SMS <br/>
     * 存储设备 STORAGE
     */
    public static int CALENDAR = 1, CAMERA = 2, CONTACTS = 3, LOCATION = 4, MICROPHONE = 5, PHONE = 6, SENSORS = 7, SMS = 8, STORAGE = 9;

    /**
     * Matching is an exact, case-sensitive string comparison made by calling equals on the
     * argument, so a null permission throws NullPointerException. For example, WRITE_CALL_LOG
     * fails the calendar, camera, contacts, location and microphone checks and returns PHONE, 6.
     */
    public static int getCheckType(String permission) {
        if (permission.equals(Manifest.permission.READ_CALENDAR)
                || permission.equals(Manifest.permission.WRITE_CALENDAR)) {
            return CALENDAR;
        } else if (permission.equals(Manifest.permission.CAMERA)) {
            return CAMERA;
        } else if (permission.equals(Manifest.permission.READ_CONTACTS)
                || permission.equals(Manifest.permission.WRITE_CONTACTS)
                || permission.equals(Manifest.permission.GET_ACCOUNTS)) {
            return CONTACTS;
        } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)
                || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return LOCATION;
        } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            return MICROPHONE;
        } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)
                || permission.equals(Manifest.permission.CALL_PHONE)
                || permission.equals(Manifest.permission.READ_CALL_LOG)
                || permission.equals(Manifest.permission.WRITE_CALL_LOG)
                || permission.equals(Manifest.permission.ADD_VOICEMAIL)
                || permission.equals(Manifest.permission.USE_SIP)// SIP服务
                || permission.equals(Manifest.permission.PROCESS_OUTGOING_CALLS)) {
            return PHONE;
        } else if (permission.equals(Manifest.permission.BODY_SENSORS)) {
            return SENSORS;
        } else if (permission.equals(Manifest.permission.SEND_SMS)
                || permission.equals(Manifest.permission.RECEIVE_SMS)
                || permission.equals(Manifest.permission.READ_SMS)
                || permission.equals(Manifest.permission.RECEIVE_WAP_PUSH)
                || permission.equals(Manifest.permission.RECEIVE_MMS)) {
            return SMS;
        } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                || permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return STORAGE;
        }
        // A name outside every list, such as INTERNET, gives -1, and getPermissionMsg skips such
        // entries.
        return -1;
    }

}
