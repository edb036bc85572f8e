package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics (not served): a logged exception goes to the log.
 */
public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
