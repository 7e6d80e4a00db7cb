// Stand-in for the channel SDK's callback type (a sign-in and billing service that can't be had here).
package com.dalan.union.dl_base.interfaces;

import org.json.JSONObject;

public interface IDispatcherCb {
    void onFinished(int code, JSONObject jsonObject);
}
