/*
 * Screen for logging in with an account and password. onCreate inflates the layout and builds an
 * AccountEditText that supplies the account field and its stored-account callbacks. It then fills
 * both fields from the account UserDao saved as current. An EnterGameByLoginView switches to SMS
 * login and receives activity results.
 */
package com.brareto.tianxie_ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.EditText;

import com.brareto.core.common.bean.UserInfo;
import com.brareto.core.db.UserDao;
import com.brareto.core.utils.UiUtil;
import com.brareto.tianxie_ui.view.AccountEditText;
import com.brareto.tianxie_ui.view.EnterGameByLoginView;

/**
 * Account and password login. It opens with the current account filled in.
 */
public class LoginActivity extends BaseEditTextActivity {
    private AccountEditText mAccountEditText;
    private EnterGameByLoginView mEnterGameByLoginView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView("brareto_login");
        // The password field is assigned before the AccountEditText callbacks below, because they
        // clear or fill it.
        mEtxPassword = (EditText) view("brareto_etx_password");
        mAccountEditText = new AccountEditText(this);
        mAccountEditText.initComponent();
        mEtxAccount = mAccountEditText.getEditText();
        // Picking or typing another account empties the password, so a password is not kept beside
        // an account it was not saved for.
        mAccountEditText.setOnAccountChange(account -> mEtxPassword.setText(""));
        mAccountEditText.setOnResetAccountInfoListener(this::fill);
        // Deleting a stored account clears the account field only when the field shows that same
        // account.
        mAccountEditText.setOnClearAccountInfoListener(userInfo -> {
            if (userInfo.getUserAccount().equals(getAccount())) {
                mEtxAccount.setText("");
            }
        });
        UserDao userDao = UserDao.getInstance(this);
        // The current account is stored under the key "cur", and its password under the account
        // name; LoginPresent.login writes both. An empty result means no account has been saved
        // yet.
        String cur = userDao.findPassword("cur");
        if (!cur.isEmpty()) {
            fill(new UserInfo(cur, userDao.findPassword(cur)));
        }
        mEnterGameByLoginView = new EnterGameByLoginView(this);
        mEnterGameByLoginView.initComponent();
        mEnterGameByLoginView.setOnChangeTypeListener(v -> UiUtil.startAndFinishActivity(this, SmsLoginActivity.class));
    }

    private void fill(UserInfo userInfo) {
        mEtxAccount.setText(userInfo.getUserAccount());
        mEtxPassword.setText(userInfo.getPassword());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handed to the view that started the activity for them.
        mEnterGameByLoginView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The account view gets configuration changes so it can adapt its own layout.
        mAccountEditText.onConfigurationChanged(newConfig);
    }
}
