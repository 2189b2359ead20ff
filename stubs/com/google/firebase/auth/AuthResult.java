/*
 * Stand-in for Firebase Authentication's com.google.firebase.auth.AuthResult (not served by Maven
 * Central): the result type of a sign-in task.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
