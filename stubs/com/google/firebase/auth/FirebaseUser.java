/*
 * Stand-in for Firebase Authentication's com.google.firebase.auth.FirebaseUser (not served by Maven
 * Central). The stand-in signs nobody in, so no instance is ever handed out.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public abstract class FirebaseUser {

  public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);
}
