// Stand-in for the login/payment SDK's logger (the SDK is not rebuilt here).
package com.elang.game.utils;

import android.util.Log;

public class LogUtil {
    public static final String TAG = "ELSDK";

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
