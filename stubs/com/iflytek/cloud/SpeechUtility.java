// Stand-in for the iFlytek speech SDK's SpeechUtility (the speech service is not served):
// createUtility only keeps the parameters it was given.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    /** Parameters of the last createUtility call. */
    public static String lastParams;

    private static SpeechUtility instance;

    public static synchronized SpeechUtility createUtility(Context ctx, String params) {
        lastParams = params;
        if (instance == null) {
            instance = new SpeechUtility();
        }
        return instance;
    }
}
