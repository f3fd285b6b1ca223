/*
 * Collects one HTTP request's URL, method, query params, file params and extra params for
 * NetworkClient.request. Query params become the URL's query string for GET, through getFullUrl,
 * or the POST body, through getQueryParams. Extra params are passed to the HTTP layer unchanged.
 * The setters return this for chaining, and setUrl and setMethod adjust the stored value as they
 * set it. NetworkClient stamps the start and end times around each call.
 */
package com.baijiahulian.common.network;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;

public class RequestParams {
    //数据缓存设置,默认开启
    public boolean shouldCache = true;
    /**
     * The constructors overwrite this default: only the url-and-method constructor can keep GET,
     * and the other two end up with POST.
     */
    public HttpMethod method = HttpMethod.GET;
    private String url = null;
    public Bundle extras = new Bundle();
    private boolean followRedirects = true;
    private boolean useHttps;//是否使用https，是，则GET，POST时使用https
    /**
     * Stays null until addExtraParam is first called, and getExtraParams returns that null as is.
     */
    private Map<String, String> extraParams = null;

    public enum HttpMethod {

        GET, POST
    }

    public static class FileParam {

        public File file = null;
        public MediaType mediaType = null;
    }

    /**
     * ConcurrentHashMap rejects null keys and values, which is why addQueryParam filters out
     * nulls.
     */
    protected ConcurrentHashMap<String, String> queryParams = new ConcurrentHashMap<>();
    protected ConcurrentHashMap<String, FileParam> fileParams = new ConcurrentHashMap<>();
    protected List<FileParam> fileList = new ArrayList<>();

    public static final MediaType IMAGE_TYPE = MediaType.parse("image/*");
    public static final MediaType AUDIO_TYPE = MediaType.parse("audio/mp3");
    public static final MediaType MARKDOWN_TYPE = MediaType.parse("text/x-markdown; charset=utf-8");
    public static final MediaType JSON_TYPE = MediaType.parse("application/json");

    public RequestParams() {
        this(null);
    }

    public RequestParams(String url) {
        this(url, HttpMethod.POST);
    }

    public RequestParams(String url, HttpMethod httpMethod) {
        this.setUrl(url);
        this.setMethod(httpMethod);
    }

    @Override
    public String toString() {
        return "RequestParams [method=" + method + ", url=" + url + ", urlParams=" + buildQueryString() + "]";
    }

    public RequestParams setUrl(String url) {
        this.url = url;
        applyHttps();
        return this;
    }

    public RequestParams setMethod(HttpMethod method) {
        this.method = method;
        // Once files are present, the method is forced to POST, because NetworkClient builds a
        // multipart body only on its non-GET path. Files put into the map after this call do not
        // trigger the check again.
        if (!fileParams.isEmpty()) {
            this.method = HttpMethod.POST;
        }
        return this;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void addQueryParam(String key, String value) {
        // Null keys or values are dropped without notice instead of reaching ConcurrentHashMap,
        // which would throw.
        if (key != null && value != null) {
            queryParams.put(key, value);
        }
    }

    /**
     * Returns the live map, so any change a caller makes alters the request.
     */
    public ConcurrentHashMap<String, String> getQueryParams() {
        return queryParams;
    }

    public ConcurrentHashMap<String, FileParam> getFileParams() {
        return fileParams;
    }

    public boolean hasFiles() {
        return !fileParams.isEmpty();
    }

    /**
     * Keys are appended as given and values URL-encoded as UTF-8, in map iteration order. For example, {a=1, b=2} gives
     * "a=1&b=2".
     */
    public String buildQueryString() {
        if (getQueryParams() == null || getQueryParams().isEmpty()) {
            return "";
        }
        Iterator<String> keys = getQueryParams().keySet().iterator();
        StringBuilder retBuilder = new StringBuilder();
        while (keys.hasNext()) {
            String key = keys.next();
            retBuilder.append(key);
            retBuilder.append("=");
            retBuilder.append(encodeValue(getQueryParams().get(key)));
            retBuilder.append("&");
        }
        // Drops the '&' written after the last pair; the map is non-empty here, so at least one
        // pair was written.
        retBuilder.deleteCharAt(retBuilder.length() - 1);
        return retBuilder.toString();
    }

    private static String encodeValue(String value) {
        try {
            // Spaces become '+' and reserved characters become percent escapes, so "a b&c" gives
            // "a+b%26c". Every Java platform must support UTF-8, so the raw-value fallback is not
            // expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }


    public String getFullUrl() {
        String query = buildQueryString();
        if (TextUtils.isEmpty(query)) {
            return url;
        }
        String ret = url + "?" + query;
        return ret;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * 如果使用https，则URL要自动转换http为https
     */
    public void applyHttps() {
        if (useHttps && url != null && url.startsWith("http://")) {
            url = "https" + url.substring(4);
        }
    }


    public Map<String, String> getExtraParams() {
        return this.extraParams;
    }

    /**
     * Creates the map on first use. key and val must be non-null, because ConcurrentHashMap throws
     * on nulls.
     */
    public void addExtraParam(String key, String val) {
        if (this.extraParams == null) {
            this.extraParams = new ConcurrentHashMap<>();
        }
        this.extraParams.put(key, val);
    }

    private long startTime;
    private long endTime;

    /**
     * Both stamps are wall-clock milliseconds from System.currentTimeMillis.
     */
    protected void markStartTime() {
        this.startTime = System.currentTimeMillis();
    }

    protected void markEndTime() {
        this.endTime = System.currentTimeMillis();
    }
}
