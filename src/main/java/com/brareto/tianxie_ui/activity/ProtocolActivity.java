/*
 * Shows the user agreement layout, with only BaseActivity's setup besides.
 */
package com.brareto.tianxie_ui.activity;

import android.os.Bundle;

/**
 * The user agreement.
 */
public class ProtocolActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView("brareto_protocol");
    }
}
