package com.lanmetra.util.download;

import java.util.List;

import org.apache.http.Header;

/**
 * A convenience class for specifying parameters used with a download file request.
 * This class is optionally used with {@link AsyncHttpDownloader#startWithParams(String, String, RequestParams)}
 * to provide HTTP headers, POST bodies, and custom HTTP methods through strongly typed attributes.
 */
public class RequestParams {
    /**
     * The POST parameter or binary payload.
     */
    public byte[] body;
    /**
     * The HTTP method
     */
    public String method;
    /**
     * The MIME type of the POST body. You should correctly set this property
     * if {@link #body} is not null.
     */
    public String contentType;
    /**
     * The HTTP headers.
     */
    public List<Header> headers;
}
