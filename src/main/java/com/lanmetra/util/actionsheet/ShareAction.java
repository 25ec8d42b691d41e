/*
 * Mutable holder for one action's body, handler and raw URL, used by the parser as a buffer that
 * is filled, checked, copied and cleared for each action.
 */
package com.lanmetra.util.actionsheet;

import com.lanmetra.util.CommonUtils;

public class ShareAction {

    private String body;
    private String handler;
    private String rawUrl;

    public ShareAction() {
        this.body = null;
        this.handler = null;
        this.rawUrl = null;
    }

    /**
     * Copies the three references so the new object keeps its values when the source is later
     * cleared.
     */
    public ShareAction(ShareAction copy) {
        this.body = copy.getBody();
        this.handler = copy.getHandler();
        this.rawUrl = copy.getRawUrl();
    }

    public void clear() {
        body = null;
        handler = null;
        rawUrl = null;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public boolean isValid() {
        // Valid needs a non-empty handler plus a non-empty body or raw URL. For example, handler
        // "htmlShare" with only a raw URL is valid, while a body with no handler is not.
        return CommonUtils.isNotEmpty(handler) &&
                (CommonUtils.isNotEmpty(body) || CommonUtils.isNotEmpty(rawUrl));
    }

    public String getBody() {
        return body;
    }

    public void setRawUrl(String rawUrl) {
        this.rawUrl = rawUrl;
    }

    public String getHandler() {
        return handler;
    }

    public String getRawUrl() {
        return rawUrl;
    }
}
