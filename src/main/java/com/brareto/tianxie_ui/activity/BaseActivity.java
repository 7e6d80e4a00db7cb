/*
 * Base for the SDK screens. Its onCreate initialises SdkInfo and DeviceInfo with the activity
 * before any subclass code runs. Its helpers resolve layouts and views by resource name through
 * NBResFinder, so subclasses pass names rather than R ids.
 */
package com.brareto.tianxie_ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belsano.helper.NBResFinder;
import com.brareto.core.common.bean.DeviceInfo;
import com.brareto.core.common.bean.SdkInfo;
import com.brareto.tianxie_ui.present.LoginPresent;

public abstract class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkInfo.getInstance().init(this);
        DeviceInfo.getInstance().init(this);
    }

    public boolean isFirstIn() {
        return LoginPresent.isFirstIn(this);
    }

    protected void setContentView(String layout) {
        setContentView(NBResFinder.getId(this, "layout", layout));
    }

    protected View view(String id) {
        return findViewById(NBResFinder.getId(this, "id", id));
    }
}
