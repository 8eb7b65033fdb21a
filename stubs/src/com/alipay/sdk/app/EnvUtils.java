package com.alipay.sdk.app;

/**
 * Stand-in for the Alipay SDK's EnvUtils, written for this app with only the members it calls.
 * Keeps the chosen environment; the PayTask stand-in answers the same in every environment.
 */
public class EnvUtils {

    public enum EnvEnum {
        SANDBOX
    }

    private static EnvEnum sEnv;

    public static void setEnv(EnvEnum env) {
        sEnv = env;
    }
}
