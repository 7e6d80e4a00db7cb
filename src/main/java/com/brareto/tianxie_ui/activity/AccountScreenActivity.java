package com.brareto.tianxie_ui.activity;

import android.os.Bundle;

import com.brareto.core.utils.UiUtil;

/**
 * Where quick register leads: on to a made-up account, or back to login.
 */
public class AccountScreenActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView("brareto_account_screen");
        view("brareto_btn_one_key_register").setOnClickListener(
                v -> UiUtil.startAndFinishActivity(this, OneKeyRegisterActivity.class));
        view("brareto_btn_back_login").setOnClickListener(v -> UiUtil.startAndFinishActivity(this, LoginActivity.class));
    }
}
