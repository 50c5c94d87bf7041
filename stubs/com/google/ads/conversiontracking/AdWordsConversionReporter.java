// Stand-in for Google's AdWords conversion tracker: nothing is reported; the last call's
// values are kept in public static fields so a test can read them.
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsConversionReporter {

    public static volatile String lastConversionId;
    public static volatile String lastLabel;
    public static volatile String lastValue;
    public static volatile boolean lastRepeatable;
    public static volatile int reports;

    public static synchronized void reportWithConversionId(Context ctx, String conversionId, String label,
            String value, boolean repeatable) {
        lastConversionId = conversionId;
        lastLabel = label;
        lastValue = value;
        lastRepeatable = repeatable;
        reports++;
    }
}
