/*
 * Callbacks a running task uses to end its run, with or without a retry.
 */
package com.syvafen.android.system.service.common.task;

public interface ServiceTaskExecutor {
    void stopNoRetry();
    void stopNoRetry(Throwable e);
    void stopAndRetry(Throwable e);
}
