/*
 * Stand-in for Firebase Storage's com.google.firebase.storage.FirebaseStorage (a Google server; the
 * library is not served by Maven Central). Called members only.
 */
package com.google.firebase.storage;

public class FirebaseStorage {

  private static final FirebaseStorage INSTANCE = new FirebaseStorage();

  public static FirebaseStorage getInstance() {
    return INSTANCE;
  }

  public StorageReference getReference() {
    return new StorageReference("");
  }
}
