/*
 * Wraps a crawler's state as one string, read back through getState.
 */
package com.ds.apollo.er.crawler.service.v2;

public class CrawlerStatus {
    private final String state;

    public CrawlerStatus(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}
