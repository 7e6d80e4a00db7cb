// Stand-in for the Weibo share SDK (an outside app's SDK that can't be had here).
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    /**
     * Whether the package manager knows the Weibo app.
     */
    public static boolean isWbInstall(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void install(Context context, AuthInfo authInfo) {
        Log.d("WbSdk", "install " + authInfo.getAppKey());
    }
}
