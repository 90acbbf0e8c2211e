/*
 * Wraps the crawler configuration sent by a set call; the constructor takes null without checking,
 * and the client test expects a null configuration to be answered with code 400.
 */
package com.ds.apollo.er.crawler.service.v2;

import com.ds.apollo.er.crawler.config.v2.CrawlerConfiguration;

public class SetCrawlerConfigurationParameters {
    private final CrawlerConfiguration configuration;

    public SetCrawlerConfigurationParameters(CrawlerConfiguration configuration) {
        this.configuration = configuration;
    }

    public CrawlerConfiguration getConfiguration() {
        return configuration;
    }
}
