/*
 * Runs service tasks as dispatched jobs. schedule stores the task type in the task's extras and
 * queues a job that needs any network, replaces a pending job with the same tag, and retries with
 * exponential backoff. When the job fires, onStartJob rebuilds the task from those extras and
 * starts it. The task later ends the job through an executor bound to that job's parameters.
 */
package com.syvafen.android.system.service.common.task;

import android.content.Context;
import android.os.Bundle;

import com.syvafen.android.util.CrashlyticsUtils;
import com.syvafen.android.util.LogUtil;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.JobTrigger;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import java.util.concurrent.TimeUnit;

public class ServiceTaskJobService extends JobService implements ServiceTaskExecutor {

    private static final String TAG = LogUtil.makeLogTag(ServiceTaskJobService.class);

    private static final String TASK_TYPE = "ServiceTaskJobService.TASK_TYPE";

    /**
     * Five minutes expressed in seconds. A delayed job may run at any point in this window after
     * its delay.
     */
    private static final int TRIGGER_WINDOW_SIZE = (int) TimeUnit.MINUTES.toSeconds(5);

    public static void schedule(Context context, int taskType, String tag, Bundle taskBundle, long delay) {

        JobTrigger trigger;
        if (delay == 0) {
            trigger = Trigger.NOW;
        } else {
            // The delay is taken as seconds. For example, 600 gives an execution window from 600
            // to 900 seconds.
            int delayInSeconds = (int) delay;
            trigger = Trigger.executionWindow(delayInSeconds, delayInSeconds + TRIGGER_WINDOW_SIZE);
        }

        // The type is written into the caller's bundle so that it travels with the job extras and
        // onStartJob can read it back.
        taskBundle.putInt(TASK_TYPE, taskType);

        FirebaseJobDispatcher firebaseJobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        Job mJob = firebaseJobDispatcher.newJobBuilder()
                .setService(ServiceTaskJobService.class)
                .setTag(tag)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .setReplaceCurrent(true)
                .setTrigger(trigger)
                .setExtras(taskBundle)
                .build();

        // mustSchedule throws when the dispatcher cannot schedule the job, instead of returning a
        // result code.
        firebaseJobDispatcher.mustSchedule(mJob);
    }

    private JobParameters mJobParameters;

    @Override
    public boolean onStartJob(JobParameters mJobParameters) {

        Bundle extras = mJobParameters.getExtras();
        // Returning false tells the dispatcher that no work is still running for this job.
        if (extras == null) return false;

        this.mJobParameters = mJobParameters;

        int taskType = extras.getInt(TASK_TYPE);
        ServiceTask serviceTask = ServiceTask.create(taskType, getApplicationContext(), executorFor(mJobParameters), extras);

        serviceTask.onStart();

        // Returning true keeps the job open until the task calls an executor stop method, which
        // calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(com.firebase.jobdispatcher.JobParameters job) {
        // Returning false asks the dispatcher not to reschedule a job that was stopped before it
        // finished.
        return false;
    }

    /**
     * Binding the executor to the given parameters lets each started task finish its own job,
     * rather than the job most recently stored in mJobParameters.
     */
    private ServiceTaskExecutor executorFor(final JobParameters job) {
        return new ServiceTaskExecutor() {
            @Override
            public void stopNoRetry() {
                jobFinished(job, false);
            }

            @Override
            public void stopNoRetry(Throwable e) {
                CrashlyticsUtils.logException(e);
                jobFinished(job, false);
            }

            @Override
            public void stopAndRetry(Throwable e) {
                CrashlyticsUtils.logException(e);
                jobFinished(job, true);
            }
        };
    }

    /**
     * The service's own executor methods finish the job most recently started on this instance.
     */
    @Override
    public void stopNoRetry() {
        jobFinished(mJobParameters, false);
    }

    @Override
    public void stopNoRetry(Throwable e) {
        CrashlyticsUtils.logException(e);
        jobFinished(mJobParameters, false);
    }

    @Override
    public void stopAndRetry(Throwable e) {
        CrashlyticsUtils.logException(e);
        jobFinished(mJobParameters, true);
    }
}
