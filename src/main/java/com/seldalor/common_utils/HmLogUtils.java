/*
 * Writes error messages to the Android log under one fixed tag.
 */
package com.seldalor.common_utils;

import android.util.Log;

public class HmLogUtils {
    private static final String TAG = "HmLogUtils";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
