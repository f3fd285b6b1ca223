// Stand-in for Tencent HTTPDNS (com.tencent.msdk.dns): the resolver settings (kept; the stand-in
// resolver asks no DNS server of its own).
package com.tencent.msdk.dns;

public class DnsConfig {
    public String dnsId;
    public String dnsKey;
    public String dnsIp;
    public boolean useHttps;
    public String token;
    public int logLevel;
    public String[] preLookupDomains;
    public int customNetStack;
    public int timeoutMills;
    public boolean enableReport;

    public static class Builder {
        private final DnsConfig config = new DnsConfig();

        public Builder dnsId(String dnsId) {
            config.dnsId = dnsId;
            return this;
        }

        public Builder dnsKey(String dnsKey) {
            config.dnsKey = dnsKey;
            return this;
        }

        public Builder dnsIp(String dnsIp) {
            config.dnsIp = dnsIp;
            return this;
        }

        public Builder https() {
            config.useHttps = true;
            return this;
        }

        public Builder token(String token) {
            config.token = token;
            return this;
        }

        public Builder logLevel(int logLevel) {
            config.logLevel = logLevel;
            return this;
        }

        public Builder preLookupDomains(String... domains) {
            config.preLookupDomains = domains;
            return this;
        }

        public Builder setCustomNetStack(int netStack) {
            config.customNetStack = netStack;
            return this;
        }

        public Builder timeoutMills(int timeoutMills) {
            config.timeoutMills = timeoutMills;
            return this;
        }

        public Builder enableReport(boolean enableReport) {
            config.enableReport = enableReport;
            return this;
        }

        public DnsConfig build() {
            return config;
        }
    }
}
