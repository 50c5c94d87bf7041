/*
 * Holds shared push constants: timing values in milliseconds, intent action names, and keys used
 * as service intent extras and SharedPreferences entries.
 */
package com.velvato.game.push;

public class KJPushConfig {

	/**
	 * 20,000 ms is 20 seconds; not final, so it can change at runtime.
	 */
	public static int TICK_TIME = 20000;
	
	//10分钟
	public static int PULL_INTERVAL = 600000;
	
	public static final String ACTION_PULL_ALARM = "org.mwygz.push.receiver.pull";
    public static final String ACTION_PULL_SERVICE = "org.mwygz.push.service.pull_service";
    
    
    public static final String ANDROID_DEVICE_ID = "android_device_id";
    public static final String LAST_NOTIFY_TIME = "last_notify_time";
    public static final String LAST_PULL_TIME = "last_pull_time";
    public static final String PULL_DATA_URL = "pull_data_url";
}
