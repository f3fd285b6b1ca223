/*
 * Keeps one lazily made instance per process, holding only the application context, and schedules
 * a single fixed-id job that starts JobSchedulerService about a minute later.
 */
package com.valravia.hubble.sdk.utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.valravia.hubble.sdk.service.JobSchedulerService;

/**
 * 用 JobScheduler 定时拉起 JobSchedulerService，检查 hubble 进程是否还在。
 * 7.0 及以上周期任务最短 15 分钟，改为单次任务，由 JobSchedulerService 每次执行后重新调度。
 */
public class JobSchedulerUtil {

    private static final int JOB_ID = 0x4842; // "HB"
    private static final long INTERVAL = 60 * 1000L;

    private static volatile JobSchedulerUtil instance;
    private final Context mContext;

    private JobSchedulerUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static JobSchedulerUtil getInstance(Context context) {
        // Double-checked locking on the volatile field creates the instance once; the context of
        // the first caller is the only one kept.
        if (instance == null) {
            synchronized (JobSchedulerUtil.class) {
                if (instance == null) {
                    instance = new JobSchedulerUtil(context);
                }
            }
        }
        return instance;
    }

    public void startJobScheduler() {
        try {
            JobScheduler scheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler == null) {
                return;
            }
            // Scheduling again with the same JOB_ID replaces any pending job with that id, so
            // repeated calls keep a single job.
            JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(mContext, JobSchedulerService.class));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setMinimumLatency(INTERVAL);
            } else {
                builder.setPeriodic(INTERVAL);
            }
            scheduler.schedule(builder.build());
        } catch (Exception e) {
            // Failures are reported through CrashHandler and not rethrown, so the caller never
            // sees them.
            CrashHandler.report("startJobScheduler error", e);
        }
    }
}
