// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served): only the members the app
// calls. Jobs run by starting their JobService once the trigger window opens, on this process.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder(this);
    }

    public void mustSchedule(Job job) {
        driver.schedule(job, job.trigger.windowStart);
    }
}
