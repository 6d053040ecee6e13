/*
 * Sends debug messages to Android's log only while the main activity's static debug flag is on.
 */
package com.beldetix.screenlight.util;

import android.util.Log;

import com.beldetix.screenlight.MainActivity;

public class LogUtil {
    public static void d(String TAG, String message){
        if (MainActivity.isDebugMode){
            Log.d(TAG, message);
        }
    }
}
