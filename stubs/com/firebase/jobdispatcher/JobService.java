// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served): only the members the app
// calls. Jobs run by starting their JobService once the trigger window opens, on this process.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a job when started by the driver: onStartJob gets its parameters; jobFinished(job, true)
 * runs it again after the retry strategy's back-off, doubled on each retry.
 */
public abstract class JobService extends Service {

    private static final Map<String, Job> JOBS = new HashMap<>();
    private static final Map<String, GooglePlayDriver> DRIVERS = new HashMap<>();
    private static final Map<String, Integer> BACKOFFS = new HashMap<>();

    static void register(Job job, GooglePlayDriver driver) {
        synchronized (JOBS) {
            JOBS.put(job.tag, job);
            DRIVERS.put(job.tag, driver);
        }
    }

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Job job = null;
        if (intent != null) {
            synchronized (JOBS) {
                job = JOBS.get(intent.getStringExtra(GooglePlayDriver.EXTRA_TAG));
            }
        }
        if (job == null || !onStartJob(job)) {
            if (job != null) finish(job, false);
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (job != null) finish(job, needsReschedule);
        stopSelf();
    }

    private static void finish(JobParameters parameters, boolean needsReschedule) {
        Job job;
        GooglePlayDriver driver;
        int backoff;
        synchronized (JOBS) {
            job = JOBS.get(parameters.getTag());
            driver = DRIVERS.get(parameters.getTag());
            if (job == null || driver == null) return;
            if (!needsReschedule) {
                JOBS.remove(job.tag);
                DRIVERS.remove(job.tag);
                BACKOFFS.remove(job.tag);
                return;
            }
            Integer previous = BACKOFFS.get(job.tag);
            backoff = previous == null
                    ? job.retryStrategy.getInitialBackoff()
                    : Math.min(previous * 2, job.retryStrategy.getMaximumBackoff());
            BACKOFFS.put(job.tag, backoff);
        }
        driver.schedule(job, backoff);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
