package com.elnolio.commonapp.bean;

/**
 * The logged-in user, read from the "user" JSON that login stores. logout_time is set while an
 * account deletion is pending.
 */
public class UserInfoEntity {
    private String token;
    private String tokenkey;
    private String logout_time;
    private String img;
    private String nickname;
    private boolean loggedIn;

    public String getToken() {
        return token;
    }

    public String getTokenkey() {
        return tokenkey;
    }

    public String getLogout_time() {
        return logout_time;
    }

    public String getImg() {
        return img;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
