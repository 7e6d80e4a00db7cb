// Stand-in for the channel SDK (a sign-in and billing service that can't be had here): init and login
// answer 0, a buy answers unpaid, exit answers 26, and every other call is logged under "ChannelInterface".
package com.dalan.union.dl_base.channelapi;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dalan.union.dl_base.adapter.ActionListenerAdapter;
import com.dalan.union.dl_base.interfaces.IDispatcherCb;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

public class ChannelInterface {
    private static final String TAG = "ChannelInterface";
    /** Only a test sets this: every buy is answered unpaid otherwise. */
    public static boolean paid = false;
    /** The exit answer: 26, the channel has no exit UI, unless a run sets 25 and a content. */
    public static int exitCode = 26;
    public static Integer exitContent = null;
    private static int sLastUid = 0;

    private static void log(String msg) {
        Log.d(TAG, msg);
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    public static void onCreate(Activity activity) {
        log("onCreate");
    }

    public static void init(Activity activity, boolean landscape, IDispatcherCb cb) {
        log("init");
        cb.onFinished(0, new JSONObject());
    }

    /**
     * The stub answers at once, with no sign-in screen, giving a new random session id and uids
     * "ch1", "ch2", and so on in call order. The listener is ignored, so a logout is never
     * reported.
     */
    public static void login(Activity activity, IDispatcherCb cb, ActionListenerAdapter listener) {
        sLastUid++;
        log("login uid " + sLastUid);
        cb.onFinished(0, json("session_id", UUID.randomUUID().toString(), "uid", "ch" + sLastUid));
    }

    public static String getGameId() {
        return "1";
    }

    public static String getChannelID() {
        return "1";
    }

    public static String getGameName() {
        return "game";
    }

    public static String getGameVersion() {
        return "1.0";
    }

    public static String getGameChannelId() {
        return "1";
    }

    public static void onLoginRsp(String rsp) {
        log("onLoginRsp " + rsp);
    }

    public static void uploadUserData(Activity activity, HashMap<String, Object> params) {
        log("uploadUserData " + params);
    }

    public static void buy(Activity activity, String orderId, String roleId, String roleName, String roleLevel,
            String serverId, String serverName, String goodsName, String goodsId, String goodsDesc, int count,
            int price, String payUrl, String extra, IDispatcherCb cb) {
        log("buy " + orderId + " " + goodsName + " x" + count + " price " + price + (paid ? " paid" : " unpaid"));
        cb.onFinished(paid ? 0 : 1, json("orderId", orderId));
    }

    public static void exit(Activity activity, IDispatcherCb cb) {
        log("exit " + exitCode);
        cb.onFinished(exitCode, exitContent == null ? new JSONObject() : json("content", exitContent));
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        log("onWindowFocusChanged " + hasFocus);
    }

    public static void onStart(Activity activity) {
        log("onStart");
    }

    public static void onRestart(Activity activity) {
        log("onRestart");
    }

    public static void onPause(Activity activity) {
        log("onPause");
    }

    public static void onResume(Activity activity) {
        log("onResume");
    }

    public static void onStop(Activity activity) {
        log("onStop");
    }

    public static void onDestroy(Activity activity) {
        log("onDestroy");
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        log("onNewIntent");
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode + " " + resultCode);
    }
}
