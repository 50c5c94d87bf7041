// Stand-in for the AppsFlyer ad tracker's AppsFlyerLib: nothing is sent anywhere; the values
// the app hands over are kept in public fields so a test can read them.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public volatile String devKey;
    public volatile boolean debugLog;
    public volatile String currencyCode;
    public volatile boolean started;
    public volatile String lastEventName;
    public volatile Map<String, Object> lastEventValues;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void startTracking(Application app, String devKey) {
        this.devKey = devKey;
        this.started = true;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        this.lastEventName = eventName;
        this.lastEventValues = eventValues;
    }
}
