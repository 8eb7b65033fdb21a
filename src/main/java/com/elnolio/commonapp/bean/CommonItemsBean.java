/*
 * Read-only item whose fields are set only by deserialization; fields missing from the JSON stay
 * null. Serializable lets it travel as an Intent extra.
 */
package com.elnolio.commonapp.bean;

import java.io.Serializable;

/**
 * A notice or document of a list; content is HTML.
 */
public class CommonItemsBean implements Serializable {
    private String title;
    private String summary;
    /**
     * Being HTML, it needs rendering, for example with Html.fromHtml or a WebView, rather than
     * plain setText.
     */
    private String content;
    private String datetime_add;
    private String community_name;
    private String pic;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getContent() {
        return content;
    }

    public String getDatetime_add() {
        return datetime_add;
    }

    public String getCommunity_name() {
        return community_name;
    }

    public String getPic() {
        return pic;
    }
}
