package com.elnolio.commonapp.utils;

import android.text.TextUtils;

/**
 * Builds the HTML page of a notice or document.
 */
public class Data2Html {

    /**
     * A page with the title, a line with the community and the time, then the content, which is
     * HTML already. The plain-text parts are escaped; styleClass is the class of the content block.
     */
    public static String getNewsDetails(String title, String styleClass, String datetime, String community, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{margin:12px;color:#333;font-size:16px;line-height:1.6}"
                + "h1{font-size:20px;margin:0 0 6px}.info{color:#999;font-size:13px;margin-bottom:12px}"
                + "img,video{max-width:100%;height:auto}</style></head><body>"
                + "<h1>" + escape(title) + "</h1>"
                + "<div class=\"info\">" + escape(community) + "&nbsp;&nbsp;" + escape(datetime) + "</div>"
                + "<div class=\"" + escape(styleClass) + "\">" + (content == null ? "" : content) + "</div>"
                + "</body></html>";
    }

    private static String escape(String text) {
        return text == null ? "" : TextUtils.htmlEncode(text);
    }
}
