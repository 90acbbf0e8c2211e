/*
 * Holds the result of a successful API call: a status code, an optional value and a read-only
 * header map. The static ok and noContent shortcuts, or builder() followed by header calls, end in
 * one of two finishers, which fix the code at 200 with a value or at 204 with none.
 */
package com.ds.apollo.er.crawler.service.v2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ApiResponse<T> {
    private final int code;
    private final T value;
    private final Map<String, String> headers;

    public static <T> ApiResponse<T> ok(T value) {
        return new ApiResponse.Builder().ok(value);
    }

    public static ApiResponse<Void> noContent() {
        return new ApiResponse.Builder().noContent();
    }

    public static ApiResponse.Builder builder() {
        return new ApiResponse.Builder();
    }

    public static class Builder {
        private Map<String, String> headers;

        private Builder() {
            this.headers = new HashMap<>();
        }

        public ApiResponse.Builder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public ApiResponse.Builder headers(Map<String, String> map) {
            headers.putAll(map);
            return this;
        }

        public <T> ApiResponse<T> ok(T value) {
            return new ApiResponse<>(200, value, headers);
        }

        /**
         * The value is null, so getValue on the result is always empty.
         */
        public ApiResponse<Void> noContent() {
            return new ApiResponse<>(204, null, headers);
        }
    }

    /**
     * The headers map must not be null; it is wrapped read-only rather than copied.
     */
    public ApiResponse(int code, T value, Map<String, String> headers) {
        this.code = code;
        this.value = value;
        this.headers = Collections.unmodifiableMap(headers);
    }

    public int getCode() {
        return code;
    }

    /**
     * Empty when the value is null, which noContent always produces and ok produces for a null
     * argument.
     */
    public Optional<T> getValue() {
        return Optional.ofNullable(value);
    }

    public Optional<String> getHeader(String name) {
        return Optional.ofNullable(headers.get(name));
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
