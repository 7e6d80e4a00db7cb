// Stand-in for the TrackingIO analytics SDK (an outside service that can't be had here): logs what it is handed.
package com.reyun.sdk;

import android.content.Context;
import android.util.Log;

public class TrackingIO {
    private static final String TAG = "TrackingIO";

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        Log.d(TAG, "init " + appKey + " " + channelId);
    }

    public static void setPaymentStart(String orderId, String payType, String currency, float amount) {
        Log.d(TAG, "setPaymentStart " + orderId + " " + payType + " " + currency + " " + amount);
    }

    public static void setPayment(String orderId, String payType, String currency, float amount) {
        Log.d(TAG, "setPayment " + orderId + " " + payType + " " + currency + " " + amount);
    }

    public static void exitSdk() {
        Log.d(TAG, "exitSdk");
    }
}
