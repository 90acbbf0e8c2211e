/*
 * Wraps the logging configuration sent by a set call; the constructor does no null check, so a
 * missing configuration is only noticed once the call is made.
 */
package com.ds.apollo.er.crawler.service.v2;

import com.ds.apollo.er.crawler.config.v2.LoggingConfiguration;

public class SetLoggingConfigurationParameters {
    private final LoggingConfiguration configuration;

    public SetLoggingConfigurationParameters(LoggingConfiguration configuration) {
        this.configuration = configuration;
    }

    public LoggingConfiguration getConfiguration() {
        return configuration;
    }
}
