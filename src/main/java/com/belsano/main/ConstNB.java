package com.belsano.main;

public class ConstNB {
    public static final String GAME_ID = "1001";
    public static final boolean DEBUG = false;
    /**
     * The platform server. It points at this machine; a run sets the port of its server here.
     */
    public static String BASE_URL = "http://127.0.0.1:8800/";
}
