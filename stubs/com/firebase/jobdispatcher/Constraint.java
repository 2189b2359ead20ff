// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served): only the members the app
// calls. Jobs run by starting their JobService once the trigger window opens, on this process.
package com.firebase.jobdispatcher;

public final class Constraint {

    /** The job needs a network connection of any kind. */
    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}
