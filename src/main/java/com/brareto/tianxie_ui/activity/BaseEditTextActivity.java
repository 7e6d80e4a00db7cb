package com.brareto.tianxie_ui.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import com.brareto.core.common.bean.UserInfo;
import com.brareto.tianxie_ui.present.IInputView;

/**
 * A screen with an account (or phone) field and a password (or code) field that logs in. On
 * success it finishes with RESULT_OK and the user's uid and token.
 */
public abstract class BaseEditTextActivity extends BaseActivity implements IInputView {
    protected EditText mEtxAccount;
    protected EditText mEtxPassword;

    public String getAccount() {
        return mEtxAccount.getText().toString().trim();
    }

    public String getPassword() {
        return mEtxPassword.getText().toString().trim();
    }

    @Override
    public void loginSuccess(UserInfo userInfo) {
        setResult(RESULT_OK, new Intent().putExtra("uid", userInfo.getUid()).putExtra("token", userInfo.getToken()));
        finish();
    }

    @Override
    public void loginFailed(String reason) {
        Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
    }
}
