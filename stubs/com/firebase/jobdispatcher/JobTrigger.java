// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served): only the members the app
// calls. Jobs run by starting their JobService once the trigger window opens, on this process.
package com.firebase.jobdispatcher;

/** When a job may run: from windowStart to windowEnd seconds after it is scheduled. */
public class JobTrigger {

    final int windowStart;
    final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }
}
