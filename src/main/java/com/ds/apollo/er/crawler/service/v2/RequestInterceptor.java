/*
 * Hook given an outgoing request and its context; it returns the request to use, which may be a
 * new one, or throws ApiException.
 */
package com.ds.apollo.er.crawler.service.v2;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;

public interface RequestInterceptor {
    HttpUriRequest intercept(HttpUriRequest request, HttpClientContext context) throws ApiException;
}
