/*
 * Stand-in for the push SDK, which cannot be had: it lets the app's push code run and records what
 * it is asked in ALog.asked, so that a run can see it.
 */
package com.taobao.accs;

public final class AccsClientConfig {
    public final String tag;

    private AccsClientConfig(String tag) {
        this.tag = tag;
    }

    public static AccsClientConfig getConfigByTag(String tag) {
        return new AccsClientConfig(tag);
    }
}
