/*
 * Base for a resource task that reports to one Listener: progress, start, completion with a
 * Payload, or an error code and message. Gson exposure covers only name.
 */
package com.baijiahulian.maodou.res.task;

import com.google.gson.annotations.Expose;

public abstract class ResourceItem {

    protected Listener listener;

    protected int status;

    @Expose
    protected String name;

    public void setName(String name) {
        this.name = name;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Package-private, so only classes in this package can start a task.
     */
    abstract void start();

    public abstract void stop();

    public interface Listener {
        void onProgress(ResourceItem item, float progress);

        void onStart(ResourceItem item);

        void onComplete(ResourceItem item, Payload payload);

        void onError(ResourceItem item, int errorCode, String errorMsg);
    }

    public static class Payload {
        public String message;
    }
}
