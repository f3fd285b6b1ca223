/*
 * Keeps a process named "hubble" running: each time the system runs this job, the service checks
 * for that process and restarts it if it is gone. onStartJob passes the JobParameters to a Handler
 * as a message, so the check runs after onStartJob has already returned true. The handler callback
 * then calls jobFinished. On Android 7.0 and above it first schedules the next job itself and asks
 * for a reschedule. onStopJob drops any pending message. The static isJobServiceAlive flag is true
 * between a job start and a job stop.
 */
package com.valravia.hubble.sdk.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.valravia.hubble.sdk.mananger.ProcessManager;
import com.valravia.hubble.sdk.utils.JobProcessExist;
import com.valravia.hubble.sdk.utils.JobSchedulerUtil;
import com.valravia.hubble.sdk.utils.Logger;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class JobSchedulerService extends JobService {

    public static boolean isJobServiceAlive = false;
    private final String TAG = JobSchedulerService.class.getSimpleName();
    private final int JOB_TASK = 1001;
    /**
     * Created without a Looper argument, so the Handler uses the looper of the thread that
     * constructs the service. Returning true from the callback marks the message as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            doJob();
            JobParameters jobParameters = (JobParameters) msg.obj;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 7.0及以上重新调度下一次任务
                    JobSchedulerUtil.getInstance(JobSchedulerService.this).startJobScheduler();
                    // Passing true asks JobScheduler to reschedule this job under its back-off
                    // policy. Below 7.0, false ends the job with no reschedule.
                    jobFinished(jobParameters, true);
                } else {
                    jobFinished(jobParameters, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    });

    /**
     * hubble进程不存在时，重启hubble进程
     */
    private void doJob() {
        boolean result = JobProcessExist.isProcessExist(JobSchedulerService.this, "hubble");
        if (!result) {
            ProcessManager.getInstance().restartHubbleProcess();
            Logger.d(TAG, "Job service 重新启动进hubble程");
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Message message = Message.obtain();
        message.obj = params;
        message.what = JOB_TASK;
        handler.sendMessage(message);
        isJobServiceAlive = true;
        // Returning true tells the system the work goes on asynchronously, so the job stays active
        // until the handler calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        handler.removeMessages(JOB_TASK);
        isJobServiceAlive = false;
        // Returning false means a job stopped by the system is not rescheduled. Removing the
        // message first ensures that jobFinished is not called for a stopped job.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VdsAgent.onServiceStartCommand(this, intent, flags, startId);
        // Asks the system to recreate the service after its process is killed, when the service
        // was started through startService.
        return START_STICKY;
    }
}
