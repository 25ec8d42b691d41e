package com.lanmetra.thechurchapp.handlers.sharing;

/**
 * What an item offers to share: a tweet, an email and a place to buy it.
 */
public class SharingData {
    /**
     * Public and unset by default, so any of these fields may be null.
     */
    public String tweetText;
    public String shareUrl;
    public String emailSubject;
    public String emailBody;
    public String buyUrl;
}
