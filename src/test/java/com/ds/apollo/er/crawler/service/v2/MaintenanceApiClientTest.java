package com.ds.apollo.er.crawler.service.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import com.ds.apollo.er.crawler.config.v2.CrawlerConfiguration;
import com.ds.apollo.er.crawler.config.v2.LoggingConfiguration;
import com.ds.apollo.er.crawler.stub.MaintenanceServerStandIn;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClients;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MaintenanceApiClientTest {
    private Server server;
    private int port;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so runs never clash over a fixed one; a new
        // handler instance per test also means no stored configuration carries over between tests.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        server.setHandler(new MaintenanceServerStandIn());
        server.start();
        // The bound port is only known after start(); the cast relies on the InetSocketAddress
        // constructor having created a ServerConnector as the server's first connector.
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * path is the base path; the 404 test below expects a call's target to be the base path, a
     * slash and the method name, for example /wrong/getCrawlerStatus.
     */
    private MaintenanceApiClient.Builder client(String path) {
        return MaintenanceApiClient.builder("http", "127.0.0.1", port, path, HttpClients.createDefault());
    }

    @Test
    public void getCrawlerStatus() throws ApiException {
        assertEquals("RUNNING", client("/maintenance").build()
                .getCrawlerStatus(new GetCrawlerStatusParameters()).getState());
    }

    @Test
    public void setThenGetCrawlerConfiguration() throws ApiException {
        MaintenanceApiClient client = client("/maintenance").build();
        List<String> seeds = Arrays.asList("http://a.example/", "http://b.example/");
        client.setCrawlerConfiguration(new SetCrawlerConfigurationParameters(new CrawlerConfiguration(seeds)));
        // The get must follow the set on the same server, since the seeds read back come from the
        // configuration stored by the earlier call.
        assertEquals(seeds, client.getCrawlerConfiguration(new GetCrawlerConfigurationParameters()).getSeeds());
    }

    @Test
    public void setThenGetLoggingConfiguration() throws ApiException {
        MaintenanceApiClient client = client("/maintenance").build();
        client.setLoggingConfiguration(new SetLoggingConfigurationParameters(new LoggingConfiguration("DEBUG")));
        assertEquals("DEBUG", client.getLoggingConfiguration(new GetLoggingConfigurationParameters()).getLevel());
    }

    @Test
    public void getStackTracesGivesThreadInfos() throws ApiException {
        List<ThreadInfo> threads = client("/maintenance").build().getStackTraces(new GetStackTracesParameters());
        assertFalse(threads.isEmpty());
        for (ThreadInfo thread : threads) {
            assertNotNull(thread.getName());
        }
    }

    @Test
    public void getDianosticZipFile() throws ApiException {
        ApiResponse<Void> response = client("/maintenance").build()
                .getDianosticZipFileWithHttpInfo(new GetDianosticZipFileParameters());
        // The test expects code 204 with a Content-Type of application/zip; the Void type means no
        // body is returned to the caller.
        assertEquals(204, response.getCode());
        assertEquals(Optional.of("application/zip"), response.getHeader("Content-Type"));
    }

    @Test
    public void interceptorReturnsTheRequestSent() throws ApiException {
        // The base path is /wrong, which the 404 test below shows fails, so this call can only
        // succeed if the POST returned by the interceptor, with /wrong/ replaced by /maintenance/,
        // is the request actually sent.
        MaintenanceApiClient client = client("/wrong").withRequestInterceptors(
                (request, context) -> new HttpPost(request.getURI().toString().replace("/wrong/", "/maintenance/")))
                .build();
        assertEquals("RUNNING", client.getCrawlerStatus(new GetCrawlerStatusParameters()).getState());
    }

    @Test
    public void unknownPathIsNotFoundWithMessage() {
        ApiException e = assertThrows(ApiException.class,
                () -> client("/wrong").build().getCrawlerStatus(new GetCrawlerStatusParameters()));
        assertEquals(404, e.getCode());
        // The expected message matches the plain-text body the handler writes for an unmatched
        // target, so the client is expected to pass the error body into getMessage.
        assertEquals("No such call: /wrong/getCrawlerStatus", e.getMessage());
    }

    @Test
    public void setWithoutConfigurationIsBadRequest() {
        ApiException e = assertThrows(ApiException.class, () -> client("/maintenance").build()
                .setCrawlerConfiguration(new SetCrawlerConfigurationParameters(null)));
        assertEquals(400, e.getCode());
    }

    @Test
    public void closedPortGivesCodeZero() throws Exception {
        // Stopping the server first leaves the port closed; a connection failure is expected to
        // surface as an ApiException with code 0 rather than as an I/O exception.
        server.stop();
        ApiException e = assertThrows(ApiException.class,
                () -> client("/maintenance").build().getCrawlerStatus(new GetCrawlerStatusParameters()));
        assertEquals(0, e.getCode());
    }
}
