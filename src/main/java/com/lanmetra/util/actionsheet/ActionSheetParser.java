/*
 * Registers SAX listeners under the given element for actionsheet/action children. Calling
 * parseActionSheet only sets up these listeners; they fire later, while the parser runs. Each
 * action's body, handler and raw_url text is gathered into one reused ShareAction, and when the
 * action element ends, a valid action is copied and applied to the ShareItem.
 */
package com.lanmetra.util.actionsheet;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;

import com.lanmetra.util.CommonUtils;
import com.lanmetra.util.ShareItem;

public class ActionSheetParser {

    public static void parseActionSheet(Element element, final ShareItem item) {

        // This one mutable buffer is shared by every listener across all action elements, which is
        // why it is copied before it is applied and cleared after each action.
        final ShareAction action = new ShareAction();

        // Get the action and add listeners to its children
        Element actionElement = element.getChild("actionsheet").getChild("action");

        actionElement.getChild("body").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                action.setBody(body);
            }
        });

        actionElement.getChild("handler").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String handler) {
                action.setHandler(handler);
            }
        });

        actionElement.getChild("raw_url").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String url) {
                action.setRawUrl(url);
            }
        });

        actionElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Every action is cleared at its end, so an invalid one carries nothing into the
                // next action element.
                if (action.isValid()) {
                    // A snapshot is passed so that the clear below cannot change what was applied.
                    applyAction(item, new ShareAction(action));
                }
                action.clear();
            }
        });
    }

    private static void applyAction(ShareItem item, ShareAction action) {
        // Only "defaultShare" and "htmlShare" change the item, and other handlers are ignored. For
        // example, a defaultShare action with body "Hi" and raw_url "u" sets the item's body to
        // "Hi" and its url to "u". A later action with the same handler overwrites these values.
        if (CommonUtils.isNotEmpty(action.getHandler()))
            if (action.getHandler().equals("defaultShare")) {
                // Both fields are set even when one is null, since a valid action needs only one
                // of body or raw URL.
                item.setBody(action.getBody());
                item.setUrl(action.getRawUrl());
            } else if (action.getHandler().equals("htmlShare"))
                item.setHtmlBody(action.getBody());
    }
}
