/*
 * Carries a crawler configuration's seed list; the constructor and getter keep and return the very
 * list given.
 */
package com.ds.apollo.er.crawler.config.v2;

import java.util.List;

public class CrawlerConfiguration {
    private final List<String> seeds;

    public CrawlerConfiguration(List<String> seeds) {
        this.seeds = seeds;
    }

    public List<String> getSeeds() {
        return seeds;
    }
}
