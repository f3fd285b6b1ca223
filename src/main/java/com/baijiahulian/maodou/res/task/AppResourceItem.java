/*
 * Downloads one resource through DownloadUtil and reports to the listener it inherits. status
 * moves from STATUS_DOWNLOADING to STATUS_DONE or STATUS_FAILED inside the subscription's
 * callbacks. The download's Disposable is kept so that stop can cancel it. The remaining fields
 * are plain properties the caller sets before start.
 */
package com.baijiahulian.maodou.res.task;

import com.ixtavan.ei.download.DownloadUtil;

import io.reactivex.disposables.Disposable;

/**
 * A resource the app downloads to a path (the app's apk, a package): started by
 * ResourceManager.startTask, it downloads in the calling thread and tells its listener of the
 * start, the progress (0..1), the end or the error.
 */
public class AppResourceItem extends ResourceItem {

    public enum ItemType {
        APP, RESOURCE
    }

    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DONE = 2;
    public static final int STATUS_FAILED = -1;

    private String url;
    private String md5;
    private boolean unzip;
    private String version;
    private ItemType type;
    private boolean cacheable;
    private String path;
    private Disposable task;

    @Override
    void start() {
        status = STATUS_DOWNLOADING;
        if (listener != null) {
            listener.onStart(this);
        }
        task = DownloadUtil.INSTANCE.downloadFile(url, path).subscribe(state -> {
            // Only states marked as downloading report progress; DownloadUtil's percent is scaled
            // to 0..1, so 45 becomes 0.45.
            if (listener != null && state.getStatus() == DownloadUtil.STATUS_DOWNLOADING) {
                listener.onProgress(this, state.getProgress() / 100f);
            }
        }, error -> {
            status = STATUS_FAILED;
            if (listener != null) {
                // A null error message reaches the listener as the text "null", through
                // String.valueOf.
                listener.onError(this, STATUS_FAILED, String.valueOf(error.getMessage()));
            }
        }, () -> {
            status = STATUS_DONE;
            if (listener != null) {
                // Reports a full 1 before onComplete, so the listener sees the bar filled;
                // onComplete gets no extra data here.
                listener.onProgress(this, 1f);
                listener.onComplete(this, null);
            }
        });
    }

    @Override
    public void stop() {
        // Disposing the subscription stops any further callbacks. status keeps its last value, and
        // calling stop before start does nothing.
        if (task != null) {
            task.dispose();
        }
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean getUnzip() {
        return unzip;
    }

    public void setUnzip(boolean unzip) {
        this.unzip = unzip;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public ItemType getType() {
        return type;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public boolean getCacheable() {
        return cacheable;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
