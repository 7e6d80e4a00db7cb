/*
 * Screen for one-tap registration. onCreate fills the account and password fields with random
 * strings, which the player may edit. The register button validates both fields, shows a progress
 * dialog and calls LoginPresent.register. On success that call logs in, and loginSuccess finishes
 * the screen with the uid and token.
 */
package com.brareto.tianxie_ui.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.brareto.core.utils.UiUtil;
import com.brareto.tianxie_ui.present.LoginPresent;
import com.brareto.tianxie_ui.view.AccountEditText;

import java.util.Random;

/**
 * Registers an account and password made up for the player, who may edit them, then logs in.
 */
public class OneKeyRegisterActivity extends BaseEditTextActivity {
    /**
     * 32 characters: the letters without l and o, and the digits 2 to 9.
     */
    private static final String CHARS = "abcdefghijkmnpqrstuvwxyz23456789";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView("brareto_one_key_register");
        mEtxPassword = (EditText) view("brareto_etx_password");
        AccountEditText accountEditText = new AccountEditText(this);
        accountEditText.initComponent();
        // The change listener does nothing, so editing the suggested account leaves the suggested
        // password in place.
        accountEditText.setOnAccountChange(account -> {
        });
        mEtxAccount = accountEditText.getEditText();
        // Gives ten characters, for example "bt" followed by eight drawn ones such as "k3m9xq2a".
        mEtxAccount.setText("bt" + madeUp(8));
        mEtxPassword.setText(madeUp(8));
        LoginPresent loginPresent = new LoginPresent(this);
        view("brareto_btn_register").setOnClickListener(v -> {
            // The progress dialog opens only after validation passes; LoginPresent closes it on
            // refusal or on login.
            if (UiUtil.validateInputAccountPsd(this, getAccount(), getPassword(), true)) {
                UiUtil.showProgressDialog(this);
                loginPresent.register(getAccount(), getPassword());
            }
        });
    }

    /**
     * Each of the length characters is drawn independently from CHARS with a fresh Random.
     */
    private static String madeUp(int length) {
        Random random = new Random();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return s.toString();
    }
}
