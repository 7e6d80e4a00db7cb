// Stand-in for the QQ share SDK (an outside app's SDK that can't be had here).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onCancel();

    void onError(UiError error);
}
