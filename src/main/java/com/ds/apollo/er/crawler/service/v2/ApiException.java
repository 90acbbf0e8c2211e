/*
 * Carries a failed API call as a checked exception with an HTTP-style status code, a message, an
 * optional cause and a read-only header map. The static shortcuts each create a fresh Builder and
 * call one of its finishers, which fix the code at 400, 403, 404 or 500. The static header method
 * starts a Builder so headers can be chained before a finisher, as in header(name,
 * value).notFound(msg). Wrapped I/O failures get code 0.
 */
package com.ds.apollo.er.crawler.service.v2;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ApiException extends Exception {
    private static final long serialVersionUID = 7261587369332745161L;

    private final int code;
    private final Map<String, String> headers;

    /**
     * Code 0 marks a transport failure rather than an HTTP status; a null exception gives a null
     * message and no cause.
     */
    public ApiException(IOException e) {
        this(0, e == null ? null : e.getMessage(), e, Collections.emptyMap());
    }

    public ApiException(int code, String message) {
        this(code, message, null, Collections.emptyMap());
    }

    public ApiException(int code, String message, Throwable cause) {
        this(code, message, cause, Collections.emptyMap());
    }

    /**
     * The headers map must not be null, because Collections.unmodifiableMap rejects null; it is
     * wrapped as a read-only view, not copied.
     */
    public ApiException(int code, String message, Throwable cause, Map<String, String> headers) {
        super(message, cause);
        this.code = code;
        this.headers = Collections.unmodifiableMap(headers);
    }

    public int getCode() {
        return code;
    }

    /**
     * The lookup uses the stored map's exact key matching, so for the maps built here the name
     * must match in case; a name that is absent gives an empty Optional.
     */
    public Optional<String> getHeader(String name) {
        return Optional.ofNullable(headers.get(name));
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public static ApiException badRequest(String message) {
        return new ApiException.Builder().badRequest(message);
    }

    public static ApiException forbidden(String message) {
        return new ApiException.Builder().forbidden(message);
    }

    public static ApiException notFound(String message) {
        return new ApiException.Builder().notFound(message);
    }

    public static ApiException internalError(String message) {
        return new ApiException.Builder().internalError(message);
    }

    public static ApiException internalError(Throwable cause) {
        return new ApiException.Builder().internalError(cause);
    }

    public static ApiException internalError(String message, Throwable cause) {
        return new ApiException.Builder().internalError(message, cause);
    }

    public static ApiException.Builder header(String name, String value) {
        return new ApiException.Builder().header(name, value);
    }

    /**
     * The private constructor means callers reach this only through ApiException.header or the
     * static shortcuts.
     */
    public static class Builder {
        private final Map<String, String> headers;

        private Builder() {
            this.headers = new HashMap<>();
        }

        /**
         * A repeated name overwrites the earlier value.
         */
        public ApiException.Builder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public ApiException.Builder headers(Map<String, String> map) {
            headers.putAll(map);
            return this;
        }

        public ApiException badRequest(String message) {
            return new ApiException(400, message, null, headers);
        }

        public ApiException forbidden(String message) {
            return new ApiException(403, message, null, headers);
        }

        public ApiException notFound(String message) {
            return new ApiException(404, message, null, headers);
        }

        public ApiException internalError(String message) {
            return new ApiException(500, message, null, headers);
        }

        /**
         * The message stays null: Throwable keeps the null it is given rather than taking the
         * message from the cause.
         */
        public ApiException internalError(Throwable cause) {
            return new ApiException(500, null, cause, headers);
        }

        public ApiException internalError(String message, Throwable cause) {
            return new ApiException(500, message, cause, headers);
        }
    }
}
