package com.brareto.core.common.bean;

/**
 * A stored or logged-in account; uid and token are set once the server has logged it in.
 */
public class UserInfo {
    public static final int IS_FROM_PAGE_LOGIN = 1;

    private final String account;
    private final String password;
    private String uid = "";
    private String token = "";

    public UserInfo(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getUserAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
