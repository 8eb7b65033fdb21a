/*
 * Checks how backend URLs are built. The sign is the MD5 of every parameter, including the fixed
 * app ones and version=1, written as "key=value|" in key order and followed by the key constant.
 * The plain URL puts version and api first, then the caller's pairs in the order given, then the
 * fixed ones. The token form also adds the stored user's token and tokenkey to both the sign and
 * the URL. The html form wraps the base64 of the query between an MD5 and ".html".
 */
package com.elnolio.commonapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnolio.commonapp.DwydApplcation;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The URLs every backend call is built from: plain, with the token, and the signed .html form. */
@RunWith(RobolectricTestRunner.class)
public class RequestUrlsTest {

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // With BigInteger(1, d) the digest is read as unsigned, and %032x keeps leading zeros so
        // the hash is always 32 hex digits.
        return String.format("%032x", new BigInteger(1, d));
    }

    static String fixed() {
        return "&appname=property&pid=" + Constant.User.PID + "&cid=" + Constant.User.CID
                + "&device_type=" + Constant.User.FACILITY_TYPE + "&bundle_identifier=example.vendor.app_demo";
    }

    @Test
    public void plainUrlCarriesParamsAndSignOverSortedPairsPlusKey() throws Exception {
        String sign = BUildConfigNew.getSign("api=sms_code", "time=100", "mobile=13800000000");
        // Every pair is sorted by key, so "api" comes first and "version" last, and each pair is
        // followed by "|", including the last.
        String pre = "api=sms_code|appname=property|bundle_identifier=example.vendor.app_demo|cid=" + Constant.User.CID
                + "|device_type=" + Constant.User.FACILITY_TYPE + "|mobile=13800000000|pid=" + Constant.User.PID
                + "|time=100|version=1|";
        assertEquals(md5(pre + Constant.User.KEY), sign);

        String url = BUildConfigNew.getDynimicRequestUrls("sms_code", "sign", sign, "time", "100", "mobile", "13800000000");
        // The sign is passed in as an ordinary pair and is not part of its own pre-image.
        assertEquals(BUildConfigNew.IN_URL + "/index.php?version=1&api=sms_code&sign=" + sign
                + "&time=100&mobile=13800000000" + fixed(), url);
    }

    @Test
    public void tokenUrlAddsTheStoredUsersTokenToUrlAndSign() throws Exception {
        // The token and tokenkey are read from the JSON stored under "user", which needs the
        // application context.
        DwydApplcation.context = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.setValue(DwydApplcation.context, "user", "{\"token\":\"tk1\",\"tokenkey\":\"tkk2\"}");
        String sign = BUildConfigNew.getSignForToken("api=data_init", "time=100");
        String pre = "api=data_init|appname=property|bundle_identifier=example.vendor.app_demo|cid=" + Constant.User.CID
                + "|device_type=" + Constant.User.FACILITY_TYPE + "|pid=" + Constant.User.PID
                + "|time=100|token=tk1|tokenkey=tkk2|version=1|";
        assertEquals(md5(pre + Constant.User.KEY), sign);

        String url = BUildConfigNew.getDynimicRequestUrlsForToken("data_init", "sign", sign, "time", "100");
        assertEquals(BUildConfigNew.IN_URL + "/index.php?version=1&api=data_init&sign=" + sign + "&time=100"
                + fixed() + "&token=tk1&tokenkey=tkk2", url);
    }

    @Test
    public void htmlUrlEmbedsTheQueryAsBase64UnderItsMd5() throws Exception {
        String url = BuildConfig.getRequestUrls("get_tag", "tag", "7", "page", "2");
        String prefix = BuildConfig.IN_URL + "/app_";
        assertTrue(url, url.startsWith(prefix) && url.endsWith(".html"));
        String rest = url.substring(prefix.length(), url.length() - ".html".length());
        // The first 32 characters are the MD5 hex, so what remains is the base64 text.
        String b64 = rest.substring(32);
        assertEquals("/index.php?version=20&api=get_tag&tag=7&page=2",
                new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8));
        // The hash covers the key string joined to the base64 text, not the decoded query.
        assertEquals(md5("PRIMARY_KEY_PLACEHOLDER" + b64), rest.substring(0, 32));
    }
}
