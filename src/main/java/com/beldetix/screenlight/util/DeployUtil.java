package com.beldetix.screenlight.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DeployUtil {
    // True when the app is built debuggable (android:debuggable).
    public static boolean isDebuggable(Context context) {
        // The AND keeps only the debuggable bit, so other flags set on the application never
        // change the result.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
