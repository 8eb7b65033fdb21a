/*
 * Callbacks through which GTVSDK reports login, registration and request failure.
 */
package com.elnolio.commonapp.loginsdk;

public interface GTVSDKInterface {

    void GTVDidLogIn(GTVSDK sdk);

    void GTVDidRegister(GTVSDK sdk);

    void GTVSDKrequestDidFailWithError(GTVSDK sdk, String error);

}
