/*
 * Stand-in for Firebase Authentication's com.google.firebase.auth.AuthCredential (the library is not
 * served by Maven Central): a provider's sign-in credential.
 */
package com.google.firebase.auth;

public class AuthCredential {

  AuthCredential() {
  }
}
