/*
 * Stand-in for Firebase Authentication's com.google.firebase.auth.FirebaseAuth (sign-in through
 * Google's servers; not served by Maven Central). Signing in with a provider's credential makes the
 * current user: the Firebase user of the account the credential's ID token (a JWT) names, whose own ID
 * token is a JWT (unsigned: Google's keys can't be had here) with that account's email, names and
 * picture, its uid (user_id, sub: one per provider account) and firebase.sign_in_provider. A credential
 * whose ID token names no account fails, as Firebase refuses it.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

public class FirebaseAuth {

  private static final FirebaseAuth INSTANCE = new FirebaseAuth();

  private FirebaseUser currentUser;

  public static FirebaseAuth getInstance() {
    return INSTANCE;
  }

  public static FirebaseAuth getInstance(FirebaseApp app) {
    return INSTANCE;
  }

  public Task<AuthResult> signInWithCredential(AuthCredential credential) {
    JsonObject account;
    String uid;
    try {
      account = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(credential.idToken.split("\\.")[1]),
          StandardCharsets.UTF_8)).getAsJsonObject();
      uid = UUID.nameUUIDFromBytes((credential.provider + "/" + account.get("sub").getAsString())
          .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 28);
    } catch (RuntimeException e) {
      return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed.", e));
    }
    JsonObject claims = new JsonObject();
    claims.addProperty("user_id", uid);
    claims.addProperty("sub", uid);
    for (String claim : new String[]{"email", "name", "given_name", "family_name", "picture"}) {
      if (account.has(claim)) claims.add(claim, account.get(claim));
    }
    JsonObject firebase = new JsonObject();
    firebase.addProperty("sign_in_provider", credential.provider);
    claims.add("firebase", firebase);
    Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
    String idToken = base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
        + "." + base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    currentUser = new FirebaseUser() {
      @Override
      public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(idToken));
      }
    };
    return Tasks.forResult(new AuthResult() {
    });
  }

  public FirebaseUser getCurrentUser() {
    return currentUser;
  }
}
