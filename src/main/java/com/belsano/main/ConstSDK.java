package com.belsano.main;

public class ConstSDK {
    /**
     * TrackingIO starts only when a run sets a key here.
     */
    public static String TKIO_APPKEY = "";
    /**
     * Where the channel reports a charge back to the platform.
     */
    public static String PAY_URL = ConstNB.BASE_URL + "pay_notify";
}
