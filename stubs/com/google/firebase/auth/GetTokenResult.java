/*
 * Stand-in for Firebase Authentication's com.google.firebase.auth.GetTokenResult (not served by Maven
 * Central): the result of asking a signed-in user for an ID token.
 */
package com.google.firebase.auth;

public class GetTokenResult {

  private final String token;

  public GetTokenResult(String token) {
    this.token = token;
  }

  public String getToken() {
    return token;
  }
}
