// Stand-in for ByteDance AppLog (com.bytedance.applog): where reports would be sent (kept only).
package com.bytedance.applog;

public class UriConfig {
    private final String domain;
    private final String[] reportUrls;

    private UriConfig(String domain, String[] reportUrls) {
        this.domain = domain;
        this.reportUrls = reportUrls;
    }

    public static UriConfig createByDomain(String domain, String[] reportUrls) {
        return new UriConfig(domain, reportUrls);
    }
}
