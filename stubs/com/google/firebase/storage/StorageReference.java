/*
 * Stand-in for Firebase Storage's com.google.firebase.storage.StorageReference (not served by Maven
 * Central): a path in the storage bucket. There is no server here, so an upload always fails.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StorageReference {

  private final String path;

  StorageReference(String path) {
    this.path = path;
  }

  public StorageReference child(String pathString) {
    String child = pathString.startsWith("/") ? pathString.substring(1) : pathString;
    if (path.isEmpty() || path.endsWith("/")) {
      return new StorageReference(path + child);
    }
    return new StorageReference(path + "/" + child);
  }

  public Task<Void> putFile(Uri uri) {
    return Tasks.forException(
        new IllegalStateException("Firebase Storage is not available (stand-in): /" + path));
  }
}
