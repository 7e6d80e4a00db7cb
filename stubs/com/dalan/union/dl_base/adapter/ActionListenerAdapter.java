// Stand-in for the channel SDK's account-event listener (a sign-in and billing service that can't be had here).
package com.dalan.union.dl_base.adapter;

public class ActionListenerAdapter {
    public void onAccountLogout() {
    }
}
