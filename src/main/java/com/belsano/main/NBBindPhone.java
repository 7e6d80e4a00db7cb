/*
 * Runs phone binding for one uid: start asks NB.bindMobileCheck, passes its code on, and opens the
 * dialog only on 605. In the dialog the get-code button calls getAuthCode and the bind button
 * calls bindMobile, each only when the phone field is non-empty, and the dialog closes itself only
 * after a 602.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.Toast;

import com.belsano.helper.NBResFinder;
import com.belsano.helper.NBResult;

/**
 * Binds a phone to the account: checks the binding first (604/605), and only when none is bound
 * shows a dialog to get a code (600/601) and bind with it (602/603). Every code goes to the game.
 */
public class NBBindPhone {
    private final Activity mActivity;

    public NBBindPhone(Activity activity) {
        mActivity = activity;
    }

    public void start(final String uid, String token, final NBResult nbResult) {
        // The check's code is forwarded before the dialog opens, so the game sees 605 first and
        // then any codes from the dialog.
        NB.getInstance().bindMobileCheck(uid, token, (code, result) -> {
            nbResult.onResult(code, result);
            if (code == 605) {
                showDialog(uid, nbResult);
            }
        });
    }

    private void showDialog(final String uid, final NBResult nbResult) {
        // Style and views are found by name; token is used only for the check and is not sent with
        // the later requests.
        final Dialog dialog = new Dialog(mActivity, NBResFinder.getId(mActivity, "style", "dialog_trans"));
        dialog.setContentView(NBResFinder.getId(mActivity, "layout", "nb_bind_phone"));
        final EditText etPhone = (EditText) dialog.findViewById(NBResFinder.getId(mActivity, "id", "nb_et_phone"));
        final EditText etCode = (EditText) dialog.findViewById(NBResFinder.getId(mActivity, "id", "nb_et_code"));
        dialog.findViewById(NBResFinder.getId(mActivity, "id", "nb_btn_get_code")).setOnClickListener(v -> {
            // The text is trimmed, so a field holding only spaces counts as empty.
            String mobile = etPhone.getText().toString().trim();
            if (checkPhone(mobile)) {
                NB.getInstance().getAuthCode(mobile, uid, nbResult);
            }
        });
        dialog.findViewById(NBResFinder.getId(mActivity, "id", "nb_btn_bind")).setOnClickListener(v -> {
            String mobile = etPhone.getText().toString().trim();
            if (checkPhone(mobile)) {
                // The trimmed code is sent as typed; an empty code is not refused here.
                NB.getInstance().bindMobile(mobile, uid, etCode.getText().toString().trim(), (code, result) -> {
                    nbResult.onResult(code, result);
                    if (code == 602) {
                        // A 603 leaves the dialog open for another try.
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    private boolean checkPhone(String mobile) {
        if (mobile.isEmpty()) {
            Toast.makeText(mActivity, "请输入手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
