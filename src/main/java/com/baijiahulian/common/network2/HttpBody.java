/*
 * Wraps an OkHttp RequestBody built by one of two factories; the constructor is private, so
 * getRequestBody returns only a form or multipart body built here.
 */
package com.baijiahulian.common.network2;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Body of a POST: url-encoded form fields, or multipart form fields plus one file.
 */
public class HttpBody {

    private final RequestBody body;

    private HttpBody(RequestBody body) {
        this.body = body;
    }

    public static HttpBody form(Map<String, String> fields) {
        FormBody.Builder builder = new FormBody.Builder();
        // Null fields give an empty form body rather than an error.
        if (fields != null) {
            for (Map.Entry<String, String> e : fields.entrySet()) {
                builder.add(e.getKey(), e.getValue());
            }
        }
        return new HttpBody(builder.build());
    }

    public static HttpBody multipart(Map<String, String> fields, String name, File file, MediaType mediaType) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (fields != null) {
            for (Map.Entry<String, String> e : fields.entrySet()) {
                builder.addFormDataPart(e.getKey(), e.getValue());
            }
        }
        // The file part comes after all text fields, under the given part name and the file's own
        // name; file must not be null, because getName is called on it.
        builder.addFormDataPart(name, file.getName(), RequestBody.create(mediaType, file));
        return new HttpBody(builder.build());
    }

    public RequestBody getRequestBody() {
        return body;
    }
}
