/*
 * Drives the bottom controls of the account-login and SMS-login screens. initVariable finds the
 * enter-game button and three text links by resource name and labels the type-switch link. It sets
 * per-screen view tags that depend on the host activity and on whether this is a first visit, then
 * creates a LoginPresent around the host. Clicks go to the quick-register flow, the login attempt,
 * a caller-supplied type-switch listener or the protocol screen. login reads the account and
 * password from the host, validates them by screen type and hands them to LoginPresent, and
 * activity results are forwarded to the same presenter.
 */
package com.brareto.tianxie_ui.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brareto.core.common.bean.DeviceInfo;
import com.brareto.core.common.bean.SdkInfo;
import com.brareto.core.common.bean.UserInfo;
import com.brareto.core.utils.UiUtil;
import com.brareto.tianxie_ui.activity.AccountScreenActivity;
import com.brareto.tianxie_ui.activity.BaseEditTextActivity;
import com.brareto.tianxie_ui.activity.LoginActivity;
import com.brareto.tianxie_ui.activity.ProtocolActivity;
import com.brareto.tianxie_ui.activity.SmsLoginActivity;
import com.brareto.tianxie_ui.present.IInputView;
import com.brareto.tianxie_ui.present.LoginPresent;

public class EnterGameByLoginView extends IComponentView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Typed as BaseEditTextActivity so login can read getAccount and getPassword and this class
     * can check isFirstIn.
     */
    private BaseEditTextActivity mActivity;

    public EnterGameByLoginView(BaseEditTextActivity activity) {
        this.mActivity = activity;
    }

    private Button mBtnEnterGame;
    private TextView mTvQuickRegister;
    private TextView mTvChangeType;
    private TextView mTvAgreement;
    private LoginPresent mLoginPresent;

    @Override
    protected void initVariable() {
        mBtnEnterGame = (Button) mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_btn_enter_game", "id", mActivity.getPackageName()));
        mTvQuickRegister = (TextView) mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_tv_quick_register", "id", mActivity.getPackageName()));
        mTvChangeType = (TextView) mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_tv_phone_login", "id", mActivity.getPackageName()));
        mTvAgreement = (TextView) mActivity.findViewById(mActivity.getResources().getIdentifier("brareto_tv_agreement", "id", mActivity.getPackageName()));

        // Tags depend on both the screen and the first visit; on a first visit to LoginActivity
        // the type-switch link gets no tag here.
        if (mActivity.getLocalClassName().equals(LoginActivity.class.getName())) {
            mTvQuickRegister.setTag("sdk_accountlogin_quickstart");
            mTvChangeType.setText("手机登录");

            if (mActivity.isFirstIn()) {
                mBtnEnterGame.setTag("sdk_first_accountlogin_in");
            } else {
                mTvChangeType.setTag("sdk_second_accountlogin_smslogin");
                mBtnEnterGame.setTag("sdk_second_accountlogin_in");
            }
        } else if (mActivity.getLocalClassName().equals(SmsLoginActivity.class.getName())) {
            mTvQuickRegister.setTag("sdk_smslogin_quickstart");
            mTvChangeType.setText("账号登录");
            if (mActivity.isFirstIn()) {
                mTvChangeType.setTag("sdk_first_smslogin_accountlogin");
                mBtnEnterGame.setTag("sdk_first_smslogin_in");
            } else {
                mTvChangeType.setTag("sdk_second_smslogin_accountlogin");
                mBtnEnterGame.setTag("sdk_second_smslogin_in");
            }
        }

        // The host must also implement IInputView, or this cast throws ClassCastException.
        mLoginPresent = new LoginPresent((IInputView) mActivity);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        mBtnEnterGame.setOnClickListener(this);
        mTvQuickRegister.setOnClickListener(this);
        mTvChangeType.setOnClickListener(this);

        mTvAgreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        UiUtil.onClick(mActivity, v);
        int id = v.getId();
        // The register listener, if set, runs before AccountScreenActivity is launched through
        // startAndFinishActivity.
        if (id == mTvQuickRegister.getId()) {// 注册按钮
            if (mChangeRegisterListener != null) {
                mChangeRegisterListener.onChangeRegister();
            }
            UiUtil.startAndFinishActivity(mActivity, AccountScreenActivity.class);
        } else if (id == mBtnEnterGame.getId()) {
            login();
        } else if (id == mTvChangeType.getId()) {
            // Switching login type is left entirely to the listener; without one, the tap does
            // nothing beyond UiUtil.onClick.
            if (mOnChangeTypeListener != null) {
                mOnChangeTypeListener.onClick(mTvChangeType);
            }
        } else if (id == mTvAgreement.getId()) {
            UiUtil.startActivity(mActivity, ProtocolActivity.class);
        }
    }

    private void login() {
        // A true result from showApkInfo means the debug dialog was shown, and no login is
        // attempted.
        if (!showApkInfo()){
            String account = mActivity.getAccount();
            String password = mActivity.getPassword();
            // Validation depends on the host: account and password rules for LoginActivity, SMS
            // rules for SmsLoginActivity, and none for any other host. A failed check returns
            // before the progress dialog appears.
            if (mActivity instanceof LoginActivity) {
                if (!UiUtil.validateInputAccountPsd(mActivity, account, password, false)) {
                    return;
                }
            } else if (mActivity instanceof SmsLoginActivity) {
                if (!UiUtil.validateSmsInput(mActivity, account, password)) {
                    return;
                }
            }
            // The progress dialog is shown before the request, which passes the fixed value 1 and
            // UserInfo.IS_FROM_PAGE_LOGIN to LoginPresent.login.
            UiUtil.showProgressDialog(mActivity);
            mLoginPresent.login(account, password, 1, UserInfo.IS_FROM_PAGE_LOGIN);
        }
    }

    private boolean showApkInfo() {
        String account = mActivity.getAccount();
        String password = mActivity.getPassword();
        // When both fields exactly equal this marker, a dialog lists the app id, SDK version, app
        // version code, system version and IMEI instead of logging in. getAccount must not return
        // null here.
        if (account.equals("######") && password.equals("######")){
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage("AppId = " + SdkInfo.getInstance().getAppId() + "\n" + "SdkVersion = " + SdkInfo.getInstance().getSdkVersion()
                    + "\n" + "application_version = " + DeviceInfo.getInstance().getVersionCode() + "\n" + "SystemVersion = "
                    + DeviceInfo.getInstance().getSystemVersion() + "\n" + "IMEI = " + DeviceInfo.getInstance().getIMEI() );
            builder.setTitle("Debug info");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return true;
        }
        return false;
    }

    /**
     * Forwards activity results to the presenter unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        mLoginPresent.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A checked change only passes the button to UiUtil.onClick.
        UiUtil.onClick(mActivity, buttonView);

    }

    public interface OnChangeRegisterListener {
        void onChangeRegister();
    }

    /**
     * Both listeners are optional; onClick checks each for null before using it.
     */
    private OnChangeRegisterListener mChangeRegisterListener;
    private View.OnClickListener mOnChangeTypeListener;

    public void setChangeRegisterListener(OnChangeRegisterListener changeRegisterListener) {
        this.mChangeRegisterListener = changeRegisterListener;
    }

    public void setOnChangeTypeListener(View.OnClickListener onChangeTypeListener) {
        mOnChangeTypeListener = onChangeTypeListener;
    }
}
