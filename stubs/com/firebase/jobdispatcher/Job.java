// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served): only the members the app
// calls. Jobs run by starting their JobService once the trigger window opens, on this process.
package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Carries a job's settings, filled in by Builder, to the driver that schedules it and to the
 * JobService that looks it up again by tag; build() checks only that a service and a tag are set.
 */
public final class Job implements JobParameters {

    final Class<? extends JobService> service;
    final String tag;
    final RetryStrategy retryStrategy;
    final int constraints;
    final boolean replaceCurrent;
    final JobTrigger trigger;
    final Bundle extras;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        retryStrategy = builder.retryStrategy;
        constraints = builder.constraints;
        replaceCurrent = builder.replaceCurrent;
        trigger = builder.trigger;
        extras = builder.extras;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    public static final class Builder {

        final FirebaseJobDispatcher dispatcher;
        Class<? extends JobService> service;
        String tag;
        RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        int constraints;
        boolean replaceCurrent;
        JobTrigger trigger = Trigger.NOW;
        Bundle extras;

        Builder(FirebaseJobDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            int all = 0;
            for (int constraint : constraints) all |= constraint;
            this.constraints = all;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Job build() {
            if (service == null || tag == null) {
                throw new IllegalStateException("A job needs a service and a tag.");
            }
            return new Job(this);
        }
    }
}
