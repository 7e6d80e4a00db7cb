/*
 * Screen for logging in by phone and SMS code. The phone field takes the account role and the code
 * field the password role, so getAccount and getPassword read them. An EnterGameByLoginView
 * switches back to password login.
 */
package com.brareto.tianxie_ui.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.brareto.core.utils.UiUtil;
import com.brareto.tianxie_ui.present.LoginPresent;
import com.brareto.tianxie_ui.view.EnterGameByLoginView;

/**
 * Login with a phone and a code that the server sends to it.
 */
public class SmsLoginActivity extends BaseEditTextActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView("brareto_sms_login");
        mEtxAccount = (EditText) view("brareto_etx_phone");
        mEtxPassword = (EditText) view("brareto_etx_code");
        EnterGameByLoginView enterGameByLoginView = new EnterGameByLoginView(this);
        enterGameByLoginView.initComponent();
        enterGameByLoginView.setOnChangeTypeListener(v -> UiUtil.startAndFinishActivity(this, LoginActivity.class));
        LoginPresent loginPresent = new LoginPresent(this);
        // Sends the trimmed phone to LoginPresent.sendSmsCode. Success only shows a toast, and a
        // refusal goes to loginFailed.
        view("brareto_btn_get_code").setOnClickListener(v -> loginPresent.sendSmsCode(getAccount()));
    }
}
