/*
 * Describes one thread by name, state and stack trace, the trace being a list of frame strings;
 * all three are stored as given and the getters hand back the same references.
 */
package com.ds.apollo.er.crawler.service.v2;

import java.util.List;

public class ThreadInfo {
    private final String name;
    private final String state;
    private final List<String> stackTrace;

    public ThreadInfo(String name, String state, List<String> stackTrace) {
        this.name = name;
        this.state = state;
        this.stackTrace = stackTrace;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public List<String> getStackTrace() {
        return stackTrace;
    }
}
