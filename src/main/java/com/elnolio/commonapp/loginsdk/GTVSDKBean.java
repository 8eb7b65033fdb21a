package com.elnolio.commonapp.loginsdk;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The web-auth page and its parameters, handed to the login and register screens as the "bean"
 * extra.
 */
public class GTVSDKBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String url;
    private final HashMap<String, Object> params;

    public GTVSDKBean(String url, HashMap<String, Object> params) {
        this.url = url;
        this.params = params;
    }
}
