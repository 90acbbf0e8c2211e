/*
 * Command-line run through the maintenance calls: it builds a client for localhost on the port
 * given as the first argument under /maintenance, with an interceptor that prints the request line
 * it is given. It then sets the logging level from the second argument and the seeds from the
 * remaining ones. It reads back the status, seeds, level and thread names and states, and finally
 * the diagnostic zip's status code and headers. An ApiException from any of these calls ends the
 * run with its code and message.
 */
package com.ds.apollo.er.crawler.example;

import com.ds.apollo.er.crawler.config.v2.CrawlerConfiguration;
import com.ds.apollo.er.crawler.config.v2.LoggingConfiguration;
import com.ds.apollo.er.crawler.service.v2.ApiException;
import com.ds.apollo.er.crawler.service.v2.ApiResponse;
import com.ds.apollo.er.crawler.service.v2.GetCrawlerConfigurationParameters;
import com.ds.apollo.er.crawler.service.v2.GetCrawlerStatusParameters;
import com.ds.apollo.er.crawler.service.v2.GetDianosticZipFileParameters;
import com.ds.apollo.er.crawler.service.v2.GetLoggingConfigurationParameters;
import com.ds.apollo.er.crawler.service.v2.GetStackTracesParameters;
import com.ds.apollo.er.crawler.service.v2.MaintenanceApiClient;
import com.ds.apollo.er.crawler.service.v2.SetCrawlerConfigurationParameters;
import com.ds.apollo.er.crawler.service.v2.SetLoggingConfigurationParameters;
import com.ds.apollo.er.crawler.service.v2.ThreadInfo;

import java.util.Arrays;

import org.apache.http.impl.client.HttpClients;

public class MaintenanceClientExample {
    public static void main(String[] args) {
        // Integer.parseInt(args[0]) runs outside the try, so a missing or non-numeric port ends
        // main with an uncaught exception before any call is made.
        MaintenanceApiClient client = MaintenanceApiClient
                .builder("http", "localhost", Integer.parseInt(args[0]), "/maintenance", HttpClients.createDefault())
                .withRequestInterceptors((request, context) -> {
                    // Returning the same request it was given leaves the request as the client
                    // built it; the println is the only effect.
                    System.out.println("> " + request.getRequestLine());
                    return request;
                })
                .build();
        try {
            // args[1] is the level string, for example DEBUG; with fewer than two arguments this
            // index throws ArrayIndexOutOfBoundsException, which the catch below does not handle.
            client.setLoggingConfiguration(new SetLoggingConfigurationParameters(new LoggingConfiguration(args[1])));
            // subList(2, args.length) takes every argument after the level as a seed: args 8080
            // DEBUG a b give seeds [a, b], and exactly two arguments give an empty list.
            client.setCrawlerConfiguration(new SetCrawlerConfigurationParameters(
                    new CrawlerConfiguration(Arrays.asList(args).subList(2, args.length))));
            System.out.println("status: " + client.getCrawlerStatus(new GetCrawlerStatusParameters()).getState());
            System.out.println("seeds: "
                    + client.getCrawlerConfiguration(new GetCrawlerConfigurationParameters()).getSeeds());
            System.out.println("logging level: "
                    + client.getLoggingConfiguration(new GetLoggingConfigurationParameters()).getLevel());
            for (ThreadInfo thread : client.getStackTraces(new GetStackTracesParameters())) {
                System.out.println("thread: " + thread.getName() + " " + thread.getState());
            }
            // The WithHttpInfo form returns ApiResponse<Void>, so only the status code and headers
            // can be printed, not a zip body.
            ApiResponse<Void> zip = client.getDianosticZipFileWithHttpInfo(new GetDianosticZipFileParameters());
            System.out.println("diagnostic zip: " + zip.getCode() + " " + zip.getHeaders());
        } catch (ApiException e) {
            // Only ApiException is caught; runtime exceptions such as those from argument indexing
            // still end main with a stack trace.
            System.out.println("error " + e.getCode() + ": " + e.getMessage());
        }
    }
}
