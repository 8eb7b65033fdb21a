package com.elnolio.commonapp.utils;

import com.elnolio.commonapp.http.CustomHttpUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;

public class ImageUtil {

    /**
     * The bytes at the URL. A network error or an answer other than 200 throws, so that nothing
     * is stored for an image that could not be fetched.
     */
    public static byte[] getImage(String path) throws IOException {
        HttpURLConnection conn = CustomHttpUrlConnection.open(path);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + path);
            }
            return CustomHttpUrlConnection.readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }
}
