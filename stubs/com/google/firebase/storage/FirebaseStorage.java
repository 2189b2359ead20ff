/*
 * Stand-in for Firebase Storage's com.google.firebase.storage.FirebaseStorage (a Google server; the
 * library is not served by Maven Central): the bucket, whose files are kept in memory by path.
 */
package com.google.firebase.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {

  private static final FirebaseStorage INSTANCE = new FirebaseStorage();

  /** The bucket's files: their bytes by path (e.g. bug-reports/<user>/<device>-<time>.zip). */
  private final Map<String, byte[]> files = new ConcurrentHashMap<>();

  public static FirebaseStorage getInstance() {
    return INSTANCE;
  }

  public StorageReference getReference() {
    return new StorageReference(this, "");
  }

  /** The files uploaded so far, by path, as the server would hold them. */
  public Map<String, byte[]> getFiles() {
    return files;
  }
}
