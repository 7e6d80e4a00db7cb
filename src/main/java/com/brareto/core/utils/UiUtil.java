package com.brareto.core.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.brareto.core.server.observer.EventMessage;
import com.brareto.core.server.observer.ObserverManager;

public class UiUtil {
    private static ProgressDialog sProgressDialog;

    /**
     * Reports the view's tag, when it has one, to the observers.
     */
    public static void onClick(Activity activity, View view) {
        if (view.getTag() != null) {
            ObserverManager.getInstance().notifyObservers(new EventMessage(view.getTag().toString(), activity));
        }
    }

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /**
     * Moves on to the next screen; the result that screen sets goes to whoever started this one.
     */
    public static void startAndFinishActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
        activity.finish();
    }

    public static void showProgressDialog(Activity activity) {
        closeProgressDialog();
        sProgressDialog = ProgressDialog.show(activity, null, "请稍候...", true, false);
    }

    public static void closeProgressDialog() {
        if (sProgressDialog != null) {
            sProgressDialog.dismiss();
            sProgressDialog = null;
        }
    }

    /**
     * Refuses an empty account or password, and a password of other than 6 to 16 characters. With
     * flag, as on registering, the account must also be 6 to 16 letters or digits.
     */
    public static boolean validateInputAccountPsd(Activity activity, String account, String password, boolean flag) {
        if (account.isEmpty()) {
            return refuse(activity, "请输入帐号");
        }
        if (password.isEmpty()) {
            return refuse(activity, "请输入密码");
        }
        if (flag && !account.matches("[A-Za-z0-9]{6,16}")) {
            return refuse(activity, "帐号须为6-16位字母或数字");
        }
        if (password.length() < 6 || password.length() > 16) {
            return refuse(activity, "密码须为6-16位");
        }
        return true;
    }

    public static boolean validateSmsInput(Activity activity, String phone, String code) {
        if (!phone.matches("1[0-9]{10}")) {
            return refuse(activity, "请输入正确的手机号");
        }
        if (!code.matches("[0-9]{6}")) {
            return refuse(activity, "请输入6位验证码");
        }
        return true;
    }

    private static boolean refuse(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        return false;
    }
}
