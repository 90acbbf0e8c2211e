package com.ds.apollo.er.crawler.service.v2;

import com.ds.apollo.er.crawler.config.v2.CrawlerConfiguration;
import com.ds.apollo.er.crawler.config.v2.LoggingConfiguration;
import com.exalead.eco.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

public interface MaintenanceApiClient {
    /**
     * The interceptor list must not be null; Impl copies it, so later changes to the caller's list
     * do not reach the client.
     */
    static MaintenanceApiClient of(
            String protocol,
            String host,
            int port,
            String path,
            CloseableHttpClient httpClient,
            List<RequestInterceptor> requestInterceptors) {
        return new MaintenanceApiClient.Impl(protocol, host, port, path, httpClient, requestInterceptors);
    }

    static MaintenanceApiClient.Builder builder(
            String protocol,
            String host,
            int port,
            String path,
            CloseableHttpClient httpClient) {
        return new MaintenanceApiClient.Builder(protocol, host, port, path, httpClient);
    }

    /**
     * Gathers connection settings and interceptors; every setter returns the same builder so that
     * calls chain before build.
     */
    class Builder {
        private String protocol;
        private String host;
        private int port;
        private String path;
        private CloseableHttpClient httpClient;
        private List<RequestInterceptor> interceptors;

        /**
         * Protocol, host, path and client must be non-null, and the interceptor list starts empty;
         * the port is not checked.
         */
        public Builder(String protocol, String host, int port, String path, CloseableHttpClient httpClient) {
            this.protocol = Objects.requireNonNull(protocol);
            this.host = Objects.requireNonNull(host);
            this.port = port;
            this.path = Objects.requireNonNull(path);
            this.httpClient = Objects.requireNonNull(httpClient);
            this.interceptors = new ArrayList<>();
        }

        /**
         * Replaces the base path given to the constructor. The operation name is appended to it
         * later, so a path of /api yields /api/getCrawlerStatus.
         */
        public MaintenanceApiClient.Builder withPath(String path) {
            this.path = Objects.requireNonNull(path);
            return this;
        }

        /**
         * Appends after any interceptors added earlier, keeping the call order; repeated calls add
         * to the list rather than replace it.
         */
        public MaintenanceApiClient.Builder withRequestInterceptors(RequestInterceptor... interceptors) {
            this.interceptors.addAll(Arrays.asList(interceptors));
            return this;
        }

        public MaintenanceApiClient.Builder withRequestInterceptors(List<RequestInterceptor> interceptors) {
            this.interceptors.addAll(interceptors);
            return this;
        }

        /**
         * Impl copies the interceptor list, so adding interceptors to this builder afterwards does
         * not change a client already built.
         */
        public MaintenanceApiClient build() {
            return new MaintenanceApiClient.Impl(protocol, host, port, path, httpClient, interceptors);
        }
    }

    /**
     * Returns null instead of throwing when the response carried no value; non-2xx statuses and
     * I/O failures still surface as ApiException.
     */
    default CrawlerStatus getCrawlerStatus(GetCrawlerStatusParameters params) throws ApiException {
        return getCrawlerStatusWithHttpInfo(params).getValue().orElse(null);
    }

    default CrawlerConfiguration getCrawlerConfiguration(GetCrawlerConfigurationParameters params) throws ApiException {
        return getCrawlerConfigurationWithHttpInfo(params).getValue().orElse(null);
    }

    /**
     * Discards the response; success is signalled only by the absence of an exception.
     */
    default void setCrawlerConfiguration(SetCrawlerConfigurationParameters params) throws ApiException {
        setCrawlerConfigurationWithHttpInfo(params);
    }

    default LoggingConfiguration getLoggingConfiguration(GetLoggingConfigurationParameters params) throws ApiException {
        return getLoggingConfigurationWithHttpInfo(params).getValue().orElse(null);
    }

    default void setLoggingConfiguration(SetLoggingConfigurationParameters params) throws ApiException {
        setLoggingConfigurationWithHttpInfo(params);
    }

    default List<ThreadInfo> getStackTraces(GetStackTracesParameters params) throws ApiException {
        return getStackTracesWithHttpInfo(params).getValue().orElse(null);
    }

    /**
     * Sends the request and discards the response, leaving any body unread.
     */
    default void getDianosticZipFile(GetDianosticZipFileParameters params) throws ApiException {
        getDianosticZipFileWithHttpInfo(params);
    }

    /**
     * The WithHttpInfo variants return the status code and the response headers alongside the
     * value, for callers that need more than the value.
     */
    ApiResponse<CrawlerStatus> getCrawlerStatusWithHttpInfo(GetCrawlerStatusParameters params) throws ApiException;

    ApiResponse<CrawlerConfiguration> getCrawlerConfigurationWithHttpInfo(
            GetCrawlerConfigurationParameters params) throws ApiException;

    ApiResponse<Void> setCrawlerConfigurationWithHttpInfo(SetCrawlerConfigurationParameters params)
            throws ApiException;

    ApiResponse<LoggingConfiguration> getLoggingConfigurationWithHttpInfo(
            GetLoggingConfigurationParameters params) throws ApiException;

    ApiResponse<Void> setLoggingConfigurationWithHttpInfo(SetLoggingConfigurationParameters params)
            throws ApiException;

    ApiResponse<List<ThreadInfo>> getStackTracesWithHttpInfo(GetStackTracesParameters params) throws ApiException;

    ApiResponse<Void> getDianosticZipFileWithHttpInfo(GetDianosticZipFileParameters params) throws ApiException;

    String host();


    /**
     * Each instance owns one ObjectMapper and a private copy of the interceptor list; the HTTP
     * client is shared with whoever built the instance, and nothing here closes it.
     */
    class Impl implements MaintenanceApiClient {
        private final String protocol;
        private final String host;
        private final int port;
        private final String path;
        private final CloseableHttpClient httpClient;
        private final List<RequestInterceptor> requestInterceptors;
        private final ObjectMapper mapper;

        private Impl(
                String protocol,
                String host,
                int port,
                String path,
                CloseableHttpClient httpClient,
                List<RequestInterceptor> requestInterceptors) {
            this.protocol = Objects.requireNonNull(protocol);
            this.host = Objects.requireNonNull(host);
            this.port = port;
            this.path = Objects.requireNonNull(path);
            this.httpClient = Objects.requireNonNull(httpClient);
            this.requestInterceptors = new ArrayList<>(requestInterceptors);
            this.mapper = new ObjectMapper();
        }

        public String host() {
            return host;
        }

        public ApiResponse<CrawlerStatus> getCrawlerStatusWithHttpInfo(GetCrawlerStatusParameters params)
                throws ApiException {
            // Try-with-resources closes the response on the success, error and exception paths
            // alike, which releases the connection.
            try (CloseableHttpResponse response = execute("/getCrawlerStatus", new Object[]{params})) {
                int code = response.getStatusLine().getStatusCode();
                // Integer division keeps only the status class. 200 and 204 give 2 and pass, while
                // 302 gives 3 and 404 gives 4, and both fail with the status as the exception code
                // and the body text, or null when there is no body, as the message.
                if (code / 100 != 2) {
                    throw new ApiException(
                            code,
                            response.getEntity() == null ? null : EntityUtils.toString(response.getEntity()));
                }
                // If a header name repeats, put keeps only the last value.
                Map<String, String> headers = new HashMap<>();
                for (Header entry : response.getAllHeaders()) {
                    headers.put(entry.getName(), entry.getValue());
                }
                // The body is read only after the status check, so an error body is never handed
                // to the deserializer.
                return ApiResponse.builder()
                        .headers(headers)
                        .ok(readAnswer(response, CrawlerStatus.class));
            } catch (IOException e) {
                // I/O failures from sending or reading become an ApiException with code 0; an
                // ApiException thrown above passes through untouched because it is not an
                // IOException.
                throw new ApiException(e);
            }
        }

        public ApiResponse<CrawlerConfiguration> getCrawlerConfigurationWithHttpInfo(
                GetCrawlerConfigurationParameters params) throws ApiException {
            // Same request, status check and header copy as getCrawlerStatusWithHttpInfo,
            // differing only in the operation name and the target type.
            try (CloseableHttpResponse response = execute("/getCrawlerConfiguration", new Object[]{params})) {
                int code = response.getStatusLine().getStatusCode();
                if (code / 100 != 2) {
                    throw new ApiException(
                            code,
                            response.getEntity() == null ? null : EntityUtils.toString(response.getEntity()));
                }
                Map<String, String> headers = new HashMap<>();
                for (Header entry : response.getAllHeaders()) {
                    headers.put(entry.getName(), entry.getValue());
                }
                return ApiResponse.builder()
                        .headers(headers)
                        .ok(readAnswer(response, CrawlerConfiguration.class));
            } catch (IOException e) {
                throw new ApiException(e);
            }
        }

        public ApiResponse<Void> setCrawlerConfigurationWithHttpInfo(SetCrawlerConfigurationParameters params)
                throws ApiException {
            // No body is read on success, and any 2xx status, not only 204, is reported as 204 in
            // the returned response.
            try (CloseableHttpResponse response = execute("/setCrawlerConfiguration", new Object[]{params})) {
                int code = response.getStatusLine().getStatusCode();
                if (code / 100 != 2) {
                    throw new ApiException(
                            code,
                            response.getEntity() == null ? null : EntityUtils.toString(response.getEntity()));
                }
                Map<String, String> headers = new HashMap<>();
                for (Header entry : response.getAllHeaders()) {
                    headers.put(entry.getName(), entry.getValue());
                }
                return ApiResponse.builder()
                        .headers(headers)
                        .noContent();
            } catch (IOException e) {
                throw new ApiException(e);
            }
        }

        public ApiResponse<LoggingConfiguration> getLoggingConfigurationWithHttpInfo(
                GetLoggingConfigurationParameters params) throws ApiException {
            // Same flow as the other getters, deserializing a LoggingConfiguration.
            try (CloseableHttpResponse response = execute("/getLoggingConfiguration", new Object[]{params})) {
                int code = response.getStatusLine().getStatusCode();
                if (code / 100 != 2) {
                    throw new ApiException(
                            code,
                            response.getEntity() == null ? null : EntityUtils.toString(response.getEntity()));
                }
                Map<String, String> headers = new HashMap<>();
                for (Header entry : response.getAllHeaders()) {
                    headers.put(entry.getName(), entry.getValue());
                }
                return ApiResponse.builder()
                        .headers(headers)
                        .ok(readAnswer(response, LoggingConfiguration.class));
            } catch (IOException e) {
                throw new ApiException(e);
            }
        }

        public ApiResponse<Void> setLoggingConfigurationWithHttpInfo(SetLoggingConfigurationParameters params)
                throws ApiException {
            // As in setCrawlerConfigurationWithHttpInfo, a 2xx reply is reported as 204 and its
            // body is ignored.
            try (CloseableHttpResponse response = execute("/setLoggingConfiguration", new Object[]{params})) {
                int code = response.getStatusLine().getStatusCode();
                if (code / 100 != 2) {
                    throw new ApiException(
                            code,
                            response.getEntity() == null ? null : EntityUtils.toString(response.getEntity()));
                }
                Map<String, String> headers = new HashMap<>();
                for (Header entry : response.getAllHeaders()) {
                    headers.put(entry.getName(), entry.getValue());
                }
                return ApiResponse.builder()
                        .headers(headers)
                        .noContent();
            } catch (IOException e) {
                throw new ApiException(e);
            }
        }

        public ApiResponse<List<ThreadInfo>> getStackTracesWithHttpInfo(GetStackTracesParameters params)
                throws ApiException {
            try (CloseableHttpResponse response = execute("/getStackTraces", new Object[]{params})) {
                int code = response.getStatusLine().getStatusCode();
                if (code / 100 != 2) {
                    throw new ApiException(
                            code,
                            response.getEntity() == null ? null : EntityUtils.toString(response.getEntity()));
                }
                Map<String, String> headers = new HashMap<>();
                for (Header entry : response.getAllHeaders()) {
                    headers.put(entry.getName(), entry.getValue());
                }
                // The body is read as a ThreadInfo array and wrapped by Arrays.asList, which gives
                // a fixed-size list backed by that array, so callers cannot add or remove entries.
                return ApiResponse.builder()
                        .headers(headers)
                        .ok(Arrays.asList(readAnswer(response, ThreadInfo[].class)));
            } catch (IOException e) {
                throw new ApiException(e);
            }
        }

        public ApiResponse<Void> getDianosticZipFileWithHttpInfo(GetDianosticZipFileParameters params)
                throws ApiException {
            // Returns a Void response like the setters; whatever body arrives is left unread and
            // discarded when the response closes.
            try (CloseableHttpResponse response = execute("/getDianosticZipFile", new Object[]{params})) {
                int code = response.getStatusLine().getStatusCode();
                if (code / 100 != 2) {
                    throw new ApiException(
                            code,
                            response.getEntity() == null ? null : EntityUtils.toString(response.getEntity()));
                }
                Map<String, String> headers = new HashMap<>();
                for (Header entry : response.getAllHeaders()) {
                    headers.put(entry.getName(), entry.getValue());
                }
                return ApiResponse.builder()
                        .headers(headers)
                        .noContent();
            } catch (IOException e) {
                throw new ApiException(e);
            }
        }

        /**
         * Builds and sends one POST. The URL comes from the fixed scheme, host, port and base path
         * plus the call name, the objects become a JSON array body, and the request then passes
         * through every interceptor before the client runs it. The caller must close the returned
         * response.
         */
        private CloseableHttpResponse execute(String call, Object[] objects) throws IOException, ApiException {
            URIBuilder builder = new URIBuilder();
            builder.setScheme(protocol)
                    .setHost(host)
                    .setPort(port)
                    .setPath(path + call);
            HttpPost request = new HttpPost(builder.toString());
            // Every caller here passes a one-element array, so a body is always sent: params P
            // gives the body [P], and two objects A and B would give [A,B].
            if (objects.length > 0) {
                // Arguments are sent as a JSON array
                StringWriter writer = new StringWriter();
                writer.append("[");
                for (int i = 0; i < objects.length; ++i) {
                    if (i > 0) {
                        writer.append(",");
                    }
                    mapper.serialize(writer, objects[i]);
                }
                writer.append("]");
                // UTF-8 is given explicitly so the bytes match the application/json header set
                // below.
                request.setEntity(new StringEntity(writer.toString(), StandardCharsets.UTF_8));
            }
            // Set even when there is no body; an interceptor can still replace the request or
            // change it.
            request.setHeader("Content-Type", "application/json");
            // One context per request is shared by all interceptors and the execute call, so
            // attributes an interceptor stores are visible to the client for this request only.
            HttpClientContext context = HttpClientContext.create();
            HttpUriRequest newRequest = request;
            // Interceptors run in list order, each receiving the request returned by the one
            // before, and the final result is what gets sent.
            for (RequestInterceptor interceptor : requestInterceptors) {
                newRequest = interceptor.intercept(newRequest, context);
            }
            return httpClient.execute(newRequest, context);
        }

        /**
         * Closes the entity stream once the body is deserialized; the unchecked cast relies on the
         * mapper returning an instance of clazz.
         */
        private <T> T readAnswer(HttpResponse response, Class<T> clazz) throws IOException {
            try (InputStream in = response.getEntity().getContent()) {
                return (T) mapper.deserialize(in, clazz);
            }
        }
    }
}
