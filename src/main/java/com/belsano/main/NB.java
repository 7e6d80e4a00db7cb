/*
 * Singleton holding the SDK session against the platform server: initBefore stores the activity,
 * initAfter fetches pfid, the customer-service key and pop url, loginAfter trades the channel's
 * params for uid and token, and pay requests an order carrying the stored role info. Every server
 * call goes through request to NBUtils.post, so each NBResult is called on the main thread, with
 * codes in the 100s for init, 200s for login, 300s for pay and 600s for phone binding. initBefore
 * must run before initAfter, which reads the stored activity.
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.belsano.helper.NBUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform core: a client of the platform server at ConstNB.BASE_URL. Requests run off the
 * main thread; every answer comes back on the main thread.
 */
public class NB {
    private static final String TAG = "NB";
    private static NB sInstance;

    private Activity mActivity;
    /**
     * Set only by a successful init answer and cleared by exit; loginBefore answers 202 or 201
     * from it.
     */
    private boolean mInited = false;
    /**
     * True from a pay call until its answer arrives; pay does not read it, callers see it through
     * isPaying.
     */
    private boolean mPaying = false;
    private String mPFid = "";
    private String mKefuAppkey = "";
    private String mPopUrl = "";
    /**
     * Doubles as the login flag: isLogined is true exactly while it is non-empty.
     */
    private String mUid = "";
    private String mToken = "";
    /**
     * Role fields kept across submitServerAndRole calls; pay sends all of them as form fields.
     */
    private final Map<String, String> mRoleInfo = new HashMap<>();
    private LeftPopupWindows mLeftPopupWindows;

    public static synchronized NB getInstance() {
        if (sInstance == null) {
            sInstance = new NB();
        }
        return sInstance;
    }

    public void initBefore(Activity activity, NBResult nbResult) {
        mActivity = activity;
        // Reports 102 at once and makes no request.
        nbResult.onResult(102, NBResult.DEFAULT_RESULT);
    }

    public void initAfter(final NBResult nbResult) {
        Map<String, String> params = new HashMap<>();
        params.put("game_id", ConstNB.GAME_ID);
        // chid is the NB_CHID meta-data, or "" when the manifest has none.
        params.put("chid", NBUtils.getCHID(mActivity));
        request("init", params, new NBUtils.Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                // A null answer or a non-zero code reports 101 and leaves the earlier init state
                // as it was.
                if (!NBUtils.isOk(answer)) {
                    nbResult.onResult(101, NBResult.DEFAULT_RESULT);
                    return;
                }
                mPFid = answer.optString("pfid");
                mKefuAppkey = answer.optString("kefu_appkey");
                mPopUrl = answer.optString("pop_url");
                // optString yields "" for a missing pop_url, so no popup is made and
                // getLeftPopupWindows keeps its earlier value, null on a first init.
                if (!mPopUrl.isEmpty()) {
                    // This runs on the main thread, as every Answer does, which building the
                    // popup's views needs.
                    mLeftPopupWindows = new LeftPopupWindows(mActivity, mPopUrl);
                }
                mInited = true;
                nbResult.onResult(100, NBResult.DEFAULT_RESULT);
            }
        });
    }

    public boolean isInited() {
        return mInited;
    }

    public String getPFid() {
        return mPFid;
    }

    public String getKefuAppkey() {
        return mKefuAppkey;
    }

    public String getPopUrl() {
        return mPopUrl;
    }

    public LeftPopupWindows getLeftPopupWindows() {
        return mLeftPopupWindows;
    }

    public void loginBefore(NBResult nbResult) {
        // Makes no request: 202 once init has succeeded, 201 otherwise.
        nbResult.onResult(mInited ? 202 : 201, NBResult.DEFAULT_RESULT);
    }

    public void loginAfter(Map<String, String> txParams, final NBResult nbResult) {
        // Copies txParams so the caller's map stays untouched; game_id replaces any same-named
        // key.
        Map<String, String> params = new HashMap<>(txParams);
        params.put("game_id", ConstNB.GAME_ID);
        request("login", params, new NBUtils.Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                if (!NBUtils.isOk(answer)) {
                    nbResult.onResult(201, NBResult.DEFAULT_RESULT);
                    return;
                }
                mUid = answer.optString("uid");
                mToken = answer.optString("token");
                Map<String, String> result = new HashMap<>();
                result.put("uid", mUid);
                result.put("token", mToken);
                // extra falls back to the text "{}" when the answer has none.
                result.put("extra", answer.optString("extra", "{}"));
                nbResult.onResult(200, result);
            }
        });
    }

    public boolean isLogined() {
        return !mUid.isEmpty();
    }

    public String getPFUid() {
        return mUid;
    }

    public String getNBToken() {
        return mToken;
    }

    /**
     * Clears only the credentials; role info and init state remain.
     */
    public void logout() {
        mUid = "";
        mToken = "";
    }

    public void submitServerAndRole(NBServerRoleSubmitTypes submitType, Map<String, String> info) {
        // Only these six keys are kept and others in info are dropped; a key submitted again
        // overwrites its earlier value.
        for (String key : new String[]{"serverId", "serverName", "roleId", "roleName", "roleLevel", "roleCreateTime"}) {
            if (info.containsKey(key)) {
                mRoleInfo.put(key, info.get(key));
            }
        }
    }

    private String getRoleInfo(String key) {
        String value = mRoleInfo.get(key);
        return value == null ? "" : value;
    }

    public String getServerId() {
        return getRoleInfo("serverId");
    }

    public String getServerName() {
        return getRoleInfo("serverName");
    }

    public String getRoleId() {
        return getRoleInfo("roleId");
    }

    public String getRoleName() {
        return getRoleInfo("roleName");
    }

    public String getRoleLevel() {
        return getRoleInfo("roleLevel");
    }

    public String getRoleCreateTime() {
        return getRoleInfo("roleCreateTime");
    }

    public boolean isPaying() {
        return mPaying;
    }

    /**
     * Asks the server for an order: 302 when the channel must charge it, 304 when the platform
     * settled it, 303 when the server refused it, 305 when the server could not be reached.
     */
    public void pay(NBPayInfo payInfo, final NBResult nbResult) {
        mPaying = true;
        // Starts from the stored role info, so serverId, roleLevel and any other submitted field
        // go with every order.
        Map<String, String> params = new HashMap<>(mRoleInfo);
        params.put("game_id", ConstNB.GAME_ID);
        params.put("uid", mUid);
        params.put("token", mToken);
        params.put("cpOrderId", payInfo.getCpOrderId());
        params.put("goodsId", payInfo.getGoodsId());
        params.put("goodsName", payInfo.getGoodsName());
        params.put("goodsDesc", payInfo.getGoodsDesc());
        params.put("amount", String.valueOf(payInfo.getAmount()));
        request("pay", params, new NBUtils.Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                // Cleared before any result is reported, also when the server could not be
                // reached.
                mPaying = false;
                if (answer == null) {
                    nbResult.onResult(305, NBResult.DEFAULT_RESULT);
                    return;
                }
                // A missing code counts as 303, and any code other than 302 or 304, including 0,
                // is reported as 303 with an empty map.
                int code = answer.optInt("code", 303);
                Map<String, String> result = new HashMap<>();
                if (code == 302 || code == 304) {
                    // optString gives "" for any of these fields the answer lacks.
                    result.put("sdkOrderId", answer.optString("sdkOrderId"));
                    result.put("sdkGoodsId", answer.optString("sdkGoodsId"));
                    result.put("sdkOrderAmount", answer.optString("sdkOrderAmount"));
                } else {
                    code = 303;
                }
                nbResult.onResult(code, result);
            }
        });
    }

    public void getAuthCode(String mobile, String uid, NBResult nbResult) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("uid", uid);
        requestCode("auth_code", params, 600, 601, nbResult);
    }

    public void bindMobile(String mobile, String uid, String code, NBResult nbResult) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("uid", uid);
        params.put("code", code);
        requestCode("bind_mobile", params, 602, 603, nbResult);
    }

    /**
     * 604 when the account already has a phone bound, else 605.
     */
    public void bindMobileCheck(String uid, String token, NBResult nbResult) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        requestCode("bind_check", params, 604, 605, nbResult);
    }

    /**
     * Reports okCode when the server answers code 0, else failCode.
     */
    private void requestCode(String path, Map<String, String> params, final int okCode, final int failCode,
            final NBResult nbResult) {
        request(path, params, new NBUtils.Answer() {
            @Override
            public void onAnswer(JSONObject answer) {
                nbResult.onResult(NBUtils.isOk(answer) ? okCode : failCode, NBResult.DEFAULT_RESULT);
            }
        });
    }

    /**
     * Every request goes to BASE_URL followed by the path, so "init" posts to BASE_URL + "init".
     */
    private void request(String path, Map<String, String> params, NBUtils.Answer answer) {
        NBUtils.log(TAG, "request " + path);
        NBUtils.post(ConstNB.BASE_URL + path, params, answer);
    }

    public void exit() {
        // Clears login and init together, so loginBefore reports 201 until initAfter succeeds
        // again.
        logout();
        mInited = false;
    }

    public void finish() {
        // Does nothing until initBefore has stored an activity.
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * The lifecycle hooks are empty; NB ties none of its state to them.
     */
    public void onStart() {
    }

    public void onRestart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestory() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onAttachedToWindow() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
