// Stand-in for the Aliyun player SDK (com.aliyun.player): a source played from a URL or a local
// path.
package com.aliyun.player.source;

public class UrlSource {
    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
