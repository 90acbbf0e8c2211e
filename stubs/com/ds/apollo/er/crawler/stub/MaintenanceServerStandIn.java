// Stand-in for the crawler's maintenance service, which lives in the crawler itself: it keeps the configurations in memory.
package com.ds.apollo.er.crawler.stub;

import com.ds.apollo.er.crawler.config.v2.CrawlerConfiguration;
import com.ds.apollo.er.crawler.config.v2.LoggingConfiguration;
import com.ds.apollo.er.crawler.service.v2.ApiException;
import com.ds.apollo.er.crawler.service.v2.ApiResponseBuilder;
import com.ds.apollo.er.crawler.service.v2.CrawlerStatus;
import com.ds.apollo.er.crawler.service.v2.HttpApiResponseBuilder;
import com.ds.apollo.er.crawler.service.v2.SetCrawlerConfigurationParameters;
import com.ds.apollo.er.crawler.service.v2.SetLoggingConfigurationParameters;
import com.ds.apollo.er.crawler.service.v2.ThreadInfo;
import com.exalead.eco.ObjectMapper;
import com.google.common.net.MediaType;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class MaintenanceServerStandIn extends AbstractHandler {
    private final ObjectMapper mapper;
    private CrawlerConfiguration crawlerConfiguration;
    private LoggingConfiguration loggingConfiguration;

    public MaintenanceServerStandIn() {
        this.mapper = new ObjectMapper();
        this.crawlerConfiguration = new CrawlerConfiguration(Collections.emptyList());
        this.loggingConfiguration = new LoggingConfiguration("INFO");
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])));
        server.setHandler(new MaintenanceServerStandIn());
        server.start();
        server.join();
    }

    @Override
    public synchronized void handle(
            String target,
            Request baseRequest,
            HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {
        baseRequest.setHandled(true);
        try {
            answer(target, request, new HttpApiResponseBuilder(response));
        } catch (ApiException e) {
            throw new ServletException(e);
        }
    }

    private void answer(String target, HttpServletRequest request, ApiResponseBuilder builder)
            throws IOException, ApiException {
        switch (target) {
            case "/maintenance/getCrawlerStatus":
                writeJson(builder, new CrawlerStatus("RUNNING"));
                break;
            case "/maintenance/setCrawlerConfiguration":
                CrawlerConfiguration crawler = readParameters(request, SetCrawlerConfigurationParameters[].class)
                        .getConfiguration();
                if (crawler == null) {
                    writeMessage(builder.badRequest(), "No crawler configuration given");
                    break;
                }
                crawlerConfiguration = crawler;
                writeJson(builder, crawlerConfiguration);
                break;
            case "/maintenance/getCrawlerConfiguration":
                writeJson(builder, crawlerConfiguration);
                break;
            case "/maintenance/setLoggingConfiguration":
                LoggingConfiguration logging = readParameters(request, SetLoggingConfigurationParameters[].class)
                        .getConfiguration();
                if (logging == null) {
                    writeMessage(builder.badRequest(), "No logging configuration given");
                    break;
                }
                loggingConfiguration = logging;
                writeJson(builder, loggingConfiguration);
                break;
            case "/maintenance/getLoggingConfiguration":
                writeJson(builder, loggingConfiguration);
                break;
            case "/maintenance/getStackTraces":
                writeJson(builder, stackTraces());
                break;
            case "/maintenance/getDianosticZipFile":
                builder.header("Content-Disposition", "attachment; filename=\"diagnostic.zip\"")
                        .ok()
                        .writeResponseBytes(MediaType.ZIP, out -> {
                            ZipOutputStream zip = new ZipOutputStream(out);
                            zip.putNextEntry(new ZipEntry("stackTraces.json"));
                            Writer writer = new OutputStreamWriter(zip, StandardCharsets.UTF_8);
                            mapper.serialize(writer, stackTraces());
                            writer.flush();
                            zip.finish();
                        });
                break;
            default:
                writeMessage(builder.notFound(), "No such call: " + target);
        }
    }

    private <T> T readParameters(HttpServletRequest request, Class<T[]> type) throws IOException {
        return type.cast(mapper.deserialize(request.getInputStream(), type))[0];
    }

    private void writeJson(ApiResponseBuilder builder, Object value) throws ApiException {
        builder.ok().writeResponseChars(MediaType.JSON_UTF_8, out -> mapper.serialize(out, value));
    }

    private void writeMessage(ApiResponseBuilder builder, String message) throws ApiException {
        builder.writeResponseChars(MediaType.PLAIN_TEXT_UTF_8, out -> out.write(message));
    }

    private List<ThreadInfo> stackTraces() {
        List<ThreadInfo> threads = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            List<String> frames = new ArrayList<>();
            for (StackTraceElement frame : entry.getValue()) {
                frames.add(frame.toString());
            }
            threads.add(new ThreadInfo(entry.getKey().getName(), entry.getKey().getState().name(), frames));
        }
        return threads;
    }
}
