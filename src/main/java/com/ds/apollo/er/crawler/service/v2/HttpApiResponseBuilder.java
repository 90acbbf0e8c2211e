/*
 * Adapts ApiResponseBuilder to a servlet response. A status choice is only remembered in a field
 * and takes effect when a write call runs, while header, length and date calls go straight to the
 * servlet response. Each write first sends the status and content type through writeHeaders, then
 * hands the servlet writer or output stream to the callback, so the status must be chosen before
 * writing.
 */
package com.ds.apollo.er.crawler.service.v2;

import com.google.common.net.MediaType;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;

import javax.servlet.http.HttpServletResponse;

public class HttpApiResponseBuilder implements ApiResponseBuilder {
    private final HttpServletResponse response;
    private int statusCode;
    /**
     * Set only after a body callback returns normally; writeHeaders uses it to refuse a second
     * write.
     */
    private boolean done;

    public HttpApiResponseBuilder(HttpServletResponse response) {
        this.response = Objects.requireNonNull(response);
        this.statusCode = HttpServletResponse.SC_OK;
        this.done = false;
    }

    public ApiResponseBuilder ok() {
        statusCode = HttpServletResponse.SC_OK;
        return this;
    }

    public ApiResponseBuilder badRequest() {
        statusCode = HttpServletResponse.SC_BAD_REQUEST;
        return this;
    }

    public ApiResponseBuilder notFound() {
        statusCode = HttpServletResponse.SC_NOT_FOUND;
        return this;
    }

    public ApiResponseBuilder internalError() {
        statusCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        return this;
    }

    public ApiResponseBuilder header(String name, String value) {
        response.setHeader(name, value);
        return this;
    }

    public ApiResponseBuilder contentLength(int length) {
        response.setContentLength(length);
        return this;
    }

    public ApiResponseBuilder dateHeader(String name, long time) {
        response.setDateHeader(name, time);
        return this;
    }

    public Optional<String> getHeader(String name) {
        return Optional.ofNullable(response.getHeader(name));
    }

    public void writeResponseChars(MediaType type, CharsResponseWriter writer) throws ApiException {
        writeHeaders(type);
        try {
            writer.write(response.getWriter());
        } catch (IOException e) {
            // Any I/O failure in the callback becomes an ApiException with code 0, and done stays
            // false.
            throw new ApiException(e);
        }
        done = true;
    }

    public void writeResponseBytes(MediaType type, BytesResponseWriter writer) throws ApiException {
        writeHeaders(type);
        try {
            writer.write(response.getOutputStream());
        } catch (IOException e) {
            throw new ApiException(e);
        }
        done = true;
    }

    /**
     * The charset is applied before the content type. For a type such as text/plain with charset
     * UTF-8 both calls agree, and a type without a charset leaves the encoding untouched by this
     * method.
     */
    private void writeHeaders(MediaType type) {
        if (done) {
            throw new IllegalStateException("Response was already written");
        }
        response.setStatus(statusCode);
        if (type.charset().isPresent()) {
            response.setCharacterEncoding(type.charset().get().toString());
        }
        response.setContentType(type.toString());
    }
}
