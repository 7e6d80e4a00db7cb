/*
 * Singleton holding the app id read by init from the BRARETO_APP_ID meta-data, "" before init or
 * when absent, and a fixed SDK version string.
 */
package com.brareto.core.common.bean;

import android.content.Context;

import com.belsano.helper.NBUtils;

public class SdkInfo {
    private static final String SDK_VERSION = "1.0.0";
    private static SdkInfo sInstance;
    private String appId = "";

    public static synchronized SdkInfo getInstance() {
        if (sInstance == null) {
            sInstance = new SdkInfo();
        }
        return sInstance;
    }

    /**
     * Reads the app id from the app's meta-data "BRARETO_APP_ID".
     */
    public void init(Context context) {
        // getMetaData turns a numeric meta-data into text, so 123 gives "123".
        appId = NBUtils.getMetaData(context, "BRARETO_APP_ID");
    }

    public String getAppId() {
        return appId;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }
}
