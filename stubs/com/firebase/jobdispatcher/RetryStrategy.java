// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served): only the members the app
// calls. Jobs run by starting their JobService once the trigger window opens, on this process.
package com.firebase.jobdispatcher;

/** How long to wait before running a job again: doubling from the initial back-off up to the maximum. */
public final class RetryStrategy {

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(30, 3600);

    private final int initialBackoff;
    private final int maximumBackoff;

    private RetryStrategy(int initialBackoff, int maximumBackoff) {
        this.initialBackoff = initialBackoff;
        this.maximumBackoff = maximumBackoff;
    }

    /** In seconds. */
    public int getInitialBackoff() {
        return initialBackoff;
    }

    /** In seconds. */
    public int getMaximumBackoff() {
        return maximumBackoff;
    }
}
