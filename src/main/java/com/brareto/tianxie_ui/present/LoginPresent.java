package com.brareto.tianxie_ui.present;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.belsano.helper.NBUtils;
import com.brareto.core.common.bean.UserInfo;
import com.brareto.core.db.UserDao;
import com.brareto.core.utils.UiUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the login server for a screen, which is an IInputView and a Context.
 */
public class LoginPresent {
    /**
     * The login server. It points at this machine; a run sets the port of its server here.
     */
    public static String SERVER_URL = "http://127.0.0.1:8800/user/";
    private static final String PREFS = "brareto_login";

    private final IInputView mView;
    private final Context mContext;

    public LoginPresent(IInputView view) {
        mView = view;
        mContext = (Context) view;
    }

    /**
     * True until the first successful login on this device.
     */
    public static boolean isFirstIn(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("first_in", true);
    }

    public void login(final String account, final String password, int type, int from) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        params.put("type", String.valueOf(type));
        params.put("from", String.valueOf(from));
        NBUtils.post(SERVER_URL + "login", params, answer -> {
            if (refused(answer)) {
                return;
            }
            UiUtil.closeProgressDialog();
            UserDao userDao = UserDao.getInstance(mContext);
            userDao.update(account, password);
            userDao.update("cur", account);
            mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("first_in", false).apply();
            UserInfo userInfo = new UserInfo(account, password);
            userInfo.setUid(answer.optString("uid"));
            userInfo.setToken(answer.optString("token"));
            mView.loginSuccess(userInfo);
        });
    }

    /**
     * Asks the server to send a login code to the phone.
     */
    public void sendSmsCode(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        NBUtils.post(SERVER_URL + "sms", params, answer -> {
            if (!refused(answer)) {
                Toast.makeText(mContext, "验证码已发送", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Makes the account on the server, then logs in with it.
     */
    public void register(final String account, final String password) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        NBUtils.post(SERVER_URL + "register", params, answer -> {
            if (!refused(answer)) {
                login(account, password, 1, UserInfo.IS_FROM_PAGE_LOGIN);
            }
        });
    }

    /**
     * Tells the screen why, when the server refused or could not be reached.
     */
    private boolean refused(JSONObject answer) {
        if (NBUtils.isOk(answer)) {
            return false;
        }
        UiUtil.closeProgressDialog();
        mView.loginFailed(answer == null ? "网络连接失败" : answer.optString("msg"));
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
