// Stand-in for ByteDance AppLog (com.bytedance.applog): start-up settings (kept only).
package com.bytedance.applog;

import com.bytedance.applog.encryptor.IEncryptor;

/**
 * Each setter only stores its value and returns this, so calls can be chained.
 */
public class InitConfig {
    private final String appId;
    private final String channel;
    private IEncryptor encryptor;
    private UriConfig uriConfig;
    private boolean autoStart;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public InitConfig setEncryptor(IEncryptor encryptor) {
        this.encryptor = encryptor;
        return this;
    }

    public InitConfig setUriConfig(UriConfig uriConfig) {
        this.uriConfig = uriConfig;
        return this;
    }

    public InitConfig setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }
}
