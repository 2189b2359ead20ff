// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served): only the members the app
// calls. Jobs run by starting their JobService once the trigger window opens, on this process.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** Starts a job's service when its window opens; a job scheduled again under its tag replaces it. */
public class GooglePlayDriver {

    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> PENDING = new HashMap<>();

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    void schedule(final Job job, long delaySeconds) {
        final Intent intent = new Intent(context, job.service);
        if (job.extras != null) intent.putExtras(job.extras);
        intent.putExtra(EXTRA_TAG, job.tag);
        Runnable start = new Runnable() {
            @Override
            public void run() {
                synchronized (PENDING) {
                    PENDING.remove(job.tag);
                }
                JobService.register(job, GooglePlayDriver.this);
                context.startService(intent);
            }
        };
        synchronized (PENDING) {
            Runnable previous = PENDING.get(job.tag);
            if (previous != null) {
                if (!job.replaceCurrent) return;
                HANDLER.removeCallbacks(previous);
            }
            PENDING.put(job.tag, start);
        }
        HANDLER.postDelayed(start, delaySeconds * 1000L);
    }
}
