/*
 * Stand-in for Firebase Authentication's com.google.firebase.auth.AuthCredential (the library is not
 * served by Maven Central): a provider's sign-in credential, with the provider's ID token it carries.
 */
package com.google.firebase.auth;

public class AuthCredential {

  final String provider;
  final String idToken;

  AuthCredential(String provider, String idToken) {
    this.provider = provider;
    this.idToken = idToken;
  }
}
