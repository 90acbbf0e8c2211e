/*
 * Describes how a handler shapes an outgoing response. Chained calls pick the status and set
 * headers, and then one write call supplies the content type and a callback that produces the body
 * as characters or as bytes. The callbacks may throw IOException, while the write calls declare
 * only ApiException.
 */
package com.ds.apollo.er.crawler.service.v2;

import com.google.common.net.MediaType;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Optional;

public interface ApiResponseBuilder {
    ApiResponseBuilder ok();

    ApiResponseBuilder notFound();

    ApiResponseBuilder badRequest();

    ApiResponseBuilder internalError();

    ApiResponseBuilder header(String name, String value);

    ApiResponseBuilder contentLength(int length);

    ApiResponseBuilder dateHeader(String name, long time);

    Optional<String> getHeader(String name);

    void writeResponseChars(MediaType contentType, CharsResponseWriter writer) throws ApiException;

    void writeResponseBytes(MediaType contentType, BytesResponseWriter writer) throws ApiException;

    interface CharsResponseWriter {
        void write(Writer out) throws IOException;
    }

    interface BytesResponseWriter {
        void write(OutputStream out) throws IOException;
    }
}
