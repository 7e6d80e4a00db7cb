// Stand-in for the customer-service SDK (a support service that can't be had here).
package com.qiyukf.unicorn.api;

public class YSFOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
