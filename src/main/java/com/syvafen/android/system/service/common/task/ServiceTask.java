/*
 * Defines deferred background work that a runner rebuilds later from an integer task type and an
 * extras bundle. schedule picks the runner. When the device is in power-saving mode and the app is
 * not exempt from battery optimizations, the task goes to a foreground service. Otherwise it is
 * queued as a dispatched job. Whichever runner starts the task gives it a ServiceTaskExecutor, and
 * subclasses end their run through the stop methods, which forward to that executor.
 */
package com.syvafen.android.system.service.common.task;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.syvafen.android.system.service.agreement.AgreementServiceTask;
import com.syvafen.android.system.service.open.OpenAgreementServiceTask;

public abstract class ServiceTask {

    private Context mContext;

    private ServiceTaskExecutor mServiceTaskExecutor;

    /**
     * Type codes must match the values callers pass to schedule. Any other value throws, so a
     * missing type key in a bundle (getInt then yields 0) fails when the task is started.
     */
    static ServiceTask create(int taskType, Context context, ServiceTaskExecutor serviceTaskExecutor, Bundle taskBundle) {
        switch (taskType) {
            case 1:
                return new AgreementServiceTask(context, serviceTaskExecutor, taskBundle);
            case 2:
                return new OpenAgreementServiceTask(context, serviceTaskExecutor, taskBundle);
            default:
                throw new IllegalStateException();
        }
    }

    protected static void schedule(Context context, int taskType, String tag, Bundle taskBundle, long delay) {
        if (shouldScheduleFallbackService(context)) {
            ServiceTaskService.schedule(context, taskType, taskBundle, delay);
        } else {
            ServiceTaskJobService.schedule(context, taskType, tag, taskBundle, delay);
        }
    }

    /**
     * Each check runs only from the API level where its PowerManager call exists. On older
     * releases, or with no PowerManager, power saving reads as false and the job path is used.
     */
    private static boolean shouldScheduleFallbackService(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        boolean isUnrestrictedUseEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());

        boolean isPowerSaving = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                powerManager != null && powerManager.isPowerSaveMode();

        // Example: power saver on with no exemption gives true, so the foreground service is used.
        // Power saver on with an exemption gives false.
        return isPowerSaving && !isUnrestrictedUseEnabled;
    }

    public ServiceTask(Context context, ServiceTaskExecutor serviceTaskExecutor, Bundle taskBundle) {
        mContext = context;
        mServiceTaskExecutor = serviceTaskExecutor;
    }

    public Context getContext() {
        return mContext;
    }

    protected void stopNoRetry() {
        mServiceTaskExecutor.stopNoRetry();
    }

    protected void stopNoRetry(Throwable e) {
        mServiceTaskExecutor.stopNoRetry(e);
    }

    protected void stopAndRetry(Throwable e) {
        mServiceTaskExecutor.stopAndRetry(e);
    }

    public abstract void onStart();

    public abstract Notification getForegroundNotification();

}
