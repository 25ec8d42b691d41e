package com.lanmetra.util;

/**
 * What a page offers to share: a plain body with its link, and an HTML body.
 */
public class ShareItem {
    /**
     * Plain holder: setters store values as given, and any field left unset stays null.
     */
    private String body;
    private String url;
    private String htmlBody;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHtmlBody() {
        return htmlBody;
    }

    public void setHtmlBody(String htmlBody) {
        this.htmlBody = htmlBody;
    }
}
