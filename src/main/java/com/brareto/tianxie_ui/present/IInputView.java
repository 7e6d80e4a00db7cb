package com.brareto.tianxie_ui.present;

import com.brareto.core.common.bean.UserInfo;

/**
 * What the presenter tells its screen.
 */
public interface IInputView {
    void loginSuccess(UserInfo userInfo);

    void loginFailed(String reason);
}
