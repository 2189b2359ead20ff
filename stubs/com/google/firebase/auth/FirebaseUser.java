/*
 * Stand-in for Firebase Authentication's com.google.firebase.auth.FirebaseUser (not served by Maven
 * Central): the signed-in user, whose ID token names them (FirebaseAuth makes it).
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public abstract class FirebaseUser {

  public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);
}
