// Stand-in for the customer-service SDK (a support service that can't be had here): available after
// init with a key; keeps the user and the unread-count listeners, logs under "Unicorn".
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Unicorn {
    private static final String TAG = "Unicorn";
    private static String sAppKey;
    private static YSFUserInfo sUserInfo;
    private static final List<UnreadCountChangeListener> sListeners = new ArrayList<>();

    public static boolean init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        Log.d(TAG, "init " + appKey);
        sAppKey = appKey;
        return true;
    }

    public static boolean isServiceAvailable() {
        return sAppKey != null && !sAppKey.isEmpty();
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Log.d(TAG, "openServiceActivity " + (sUserInfo == null ? "" : sUserInfo.userId) + " " + source.productDetail);
    }

    public static void setUserInfo(YSFUserInfo userInfo) {
        Log.d(TAG, "setUserInfo " + userInfo.userId);
        sUserInfo = userInfo;
    }

    public static void logout() {
        Log.d(TAG, "logout");
        sUserInfo = null;
    }

    public static void clearCache() {
        Log.d(TAG, "clearCache");
    }

    public static void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
        if (add) {
            sListeners.add(listener);
        } else {
            sListeners.remove(listener);
        }
    }

    /**
     * A run raises the unread count, as a message from support would.
     */
    public static void setUnreadCount(int count) {
        for (UnreadCountChangeListener listener : new ArrayList<>(sListeners)) {
            listener.onUnreadCountChange(count);
        }
    }
}
