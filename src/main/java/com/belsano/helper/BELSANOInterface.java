/*
 * Declares the SDK facade a game calls: registerListener and init take a Context and an NBResult
 * callback, the account, role-report, payment and phone-binding calls follow, and the host
 * activity forwards its lifecycle callbacks, including onActivityResult and
 * onConfigurationChanged, through the remaining methods.
 */
package com.belsano.helper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.Map;

/**
 * The calls a game makes on the SDK facade, and the activity lifecycle it forwards.
 */
public interface BELSANOInterface {
    void registerListener(Context context, NBResult nbResult);

    void init(Context context, NBResult nbResult);

    void login();

    void submitServerAndRole(NBServerRoleSubmitTypes submitType, Map<String, String> info);

    void pay(NBPayInfo payInfo);

    void logout();

    void switchAccount();

    void exit();

    boolean isExitGame();

    void bindPhone();

    void onStart();

    void onRestart();

    void onPause();

    void onResume();

    void onStop();

    void onDestory();

    void finish();

    void onNewIntent(Intent intent);

    void onAttachedToWindow();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);
}
