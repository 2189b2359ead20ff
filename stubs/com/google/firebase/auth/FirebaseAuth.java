/*
 * Stand-in for Firebase Authentication's com.google.firebase.auth.FirebaseAuth (sign-in through
 * Google's servers; not served by Maven Central). Sign-in can't be had here: every sign-in task fails
 * and there is never a current user.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public class FirebaseAuth {

  private static final FirebaseAuth INSTANCE = new FirebaseAuth();

  public static FirebaseAuth getInstance() {
    return INSTANCE;
  }

  public static FirebaseAuth getInstance(FirebaseApp app) {
    return INSTANCE;
  }

  public Task<AuthResult> signInWithCredential(AuthCredential credential) {
    return Tasks.forException(
        new IllegalStateException("Firebase sign-in is not available (stand-in)"));
  }

  public FirebaseUser getCurrentUser() {
    return null;
  }
}
