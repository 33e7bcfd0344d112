/*
 * Immutable holder for one outbound request: the target resource, the body, the retry policy, the
 * multipart parser for the response and an optional listener. Every field is set once in a
 * constructor and only read through getters.
 */
package com.garnelix.ue.avs.lib.v20160207;

import com.garnelix.ue.avs.http.AVSClient;
import com.garnelix.ue.avs.http.MultipartParser;
import com.garnelix.ue.avs.http.RetryPolicy;

import okhttp3.RequestBody;

public class AVSRequest
{
    private final AVSClient.Resource resource;
    private final RequestBody requestBody;
    private final RetryPolicy retryPolicy;
    private final com.garnelix.ue.avs.http.MultipartParser multipartParser;
    private final RequestListener requestListener;

    public AVSRequest(AVSClient.Resource resource,
                      RequestBody requestBody,
                      RetryPolicy retryPolicy,
                      MultipartParser multipartParser,
                      RequestListener requestListener)
    {
        this.resource = resource;
        this.requestBody = requestBody;
        this.retryPolicy = retryPolicy;
        this.multipartParser = multipartParser;
        this.requestListener = requestListener;
    }

    /**
     * Convenience constructor for callers that need no callback; it delegates with a null
     * listener, so getRequestListener returns null for these requests.
     */
    public AVSRequest(AVSClient.Resource resource,
                      RequestBody requestBody,
                      RetryPolicy retryPolicy,
                      MultipartParser multipartParser)
    {
        this(resource,requestBody,retryPolicy,multipartParser,null);
    }

    public AVSClient.Resource getResource()
    {
        return resource;
    }

    public RequestBody getRequestBody()
    {
        return requestBody;
    }

    public RetryPolicy getRetryPolicy()
    {
        return retryPolicy;
    }

    public com.garnelix.ue.avs.http.MultipartParser getMultipartParser()
    {
        return multipartParser;
    }

    /**
     * Returns null when the four-argument constructor was used, so callers must check before
     * notifying.
     */
    public RequestListener getRequestListener()
    {
        return requestListener;
    }
}
