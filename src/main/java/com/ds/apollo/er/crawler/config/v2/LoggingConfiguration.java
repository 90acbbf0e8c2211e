/*
 * Carries a logging configuration as a single level string, kept exactly as given, null included.
 */
package com.ds.apollo.er.crawler.config.v2;

public class LoggingConfiguration {
    private final String level;

    public LoggingConfiguration(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }
}
