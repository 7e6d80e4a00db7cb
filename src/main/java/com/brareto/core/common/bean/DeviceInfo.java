/*
 * Singleton caching the app's version code and the device IMEI once init(context) has run, plus
 * the OS release read live from Build. Before init, getVersionCode returns 0 and getIMEI returns
 * "".
 */
package com.brareto.core.common.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceInfo {
    private static DeviceInfo sInstance;
    private int versionCode;
    private String imei = "";

    public static synchronized DeviceInfo getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfo();
        }
        return sInstance;
    }

    /**
     * Reads the app's version code and the IMEI, which stays empty where the device refuses it.
     */
    public void init(Context context) {
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
        }
        try {
            // Without phone-state permission getDeviceId throws SecurityException, caught below; a
            // null id also becomes "".
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            imei = id == null ? "" : id;
        } catch (SecurityException e) {
            imei = "";
        }
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getIMEI() {
        return imei;
    }
}
