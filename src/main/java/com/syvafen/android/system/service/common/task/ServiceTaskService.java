/*
 * Runs a service task inside a foreground service, the path chosen when power saving would hold
 * jobs back. schedule restarts the service with the type, task bundle and delay. onStartCommand
 * builds the task, shows its notification, and starts the task on the main thread after the delay.
 * The service itself is the task's executor: a stop ends the service, and a retry reposts the task
 * with a growing backoff.
 */
package com.syvafen.android.system.service.common.task;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.syvafen.android.util.CrashlyticsUtils;
import com.syvafen.android.util.LogUtil;
import com.firebase.jobdispatcher.RetryStrategy;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class ServiceTaskService extends Service implements ServiceTaskExecutor {

    private static final String TAG = LogUtil.makeLogTag(ServiceTaskService.class);

    private static final String TASK_TYPE = "ServiceTaskService.TASK_TYPE";
    private static final String TASK_BUNDLE = "ServiceTaskService.TASK_BUNDLE";
    private static final String DELAY = "ServiceTaskService.DELAY";

    protected static void schedule(Context context, int taskType, Bundle taskBundle, long delay) {

        Intent intent = new Intent(context, ServiceTaskService.class);
        intent.putExtra(DELAY, delay);
        intent.putExtra(TASK_TYPE, taskType);
        intent.putExtra(TASK_BUNDLE, taskBundle);

        // Stopping first destroys any running instance, and its onDestroy drops that instance's
        // pending start and retry callbacks, so the new request replaces it.
        context.stopService(intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O, a service started this way must call startForeground soon after it
            // starts. onStartCommand does this before it waits out the delay.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private Handler mHandler;

    private ServiceTask mTask;

    private int mBackoff;

    private RetryStrategy mRetryStrategy
            = RetryStrategy.DEFAULT_EXPONENTIAL;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart after the process is killed delivers a null intent, and the task cannot
        // be rebuilt from that.
        if (intent == null) return START_NOT_STICKY;

        Bundle extras = intent.getExtras();
        if (extras == null) return START_NOT_STICKY;

        Bundle taskBundle = extras.getBundle(TASK_BUNDLE);

        int taskType = extras.getInt(TASK_TYPE);
        mTask = ServiceTask.create(taskType, getApplicationContext(), this, taskBundle);

        Notification notification = mTask.getForegroundNotification();
        setForeground(notification);

        long delay = extras.getLong(DELAY);
        mHandler = new Handler();
        // The delay is in seconds, the same unit the job path uses.
        mHandler.postDelayed(this::startJob, TimeUnit.SECONDS.toMillis(delay));

        return START_STICKY;
    }

    private void setForeground(Notification notification) {
        Random random = new Random();
        // The foreground notification gets a random id from 0 to 2047.
        int id = random.nextInt(2048);
        startForeground(id, notification);
    }

    private void startJob() {
        mTask.onStart();
    }

    @Override
    public void onDestroy() {
        // The handler only exists once a task has been started
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void stopNoRetry() {
        stopSelf();
    }

    @Override
    public void stopNoRetry(Throwable e) {
        CrashlyticsUtils.logException(e);
        stopSelf();
    }

    @Override
    public void stopAndRetry(Throwable e) {
        CrashlyticsUtils.logException(e);
        // The backoff starts at the strategy's initial value, then doubles on each retry up to its
        // maximum. With an initial value b, successive retries wait b, 2b, 4b seconds and so on.
        // The value is kept for the life of this instance.
        if (mBackoff == 0) {
            mBackoff = mRetryStrategy.getInitialBackoff();
        } else {
            mBackoff = Math.min(mBackoff * 2, mRetryStrategy.getMaximumBackoff());
        }
        mHandler.postDelayed(this::startJob, TimeUnit.SECONDS.toMillis(mBackoff));
    }
}
