package com.elnolio.commonapp.loginsdk;

public interface GTVSDKInterface {

    void GTVDidLogIn(GTVSDK GTV);

    void GTVDidRegister(GTVSDK GTV);

    void GTVSDKrequestDidFailWithError(GTVSDK GTV, String error);

}
