/*
 * Stand-in for Firebase Storage's com.google.firebase.storage.StorageReference (not served by Maven
 * Central): a path in the storage bucket. An upload keeps the file's bytes in the bucket under that path.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {

  private final FirebaseStorage storage;
  private final String path;

  StorageReference(FirebaseStorage storage, String path) {
    this.storage = storage;
    this.path = path;
  }

  public StorageReference child(String pathString) {
    String child = pathString.startsWith("/") ? pathString.substring(1) : pathString;
    if (path.isEmpty() || path.endsWith("/")) {
      return new StorageReference(storage, path + child);
    }
    return new StorageReference(storage, path + "/" + child);
  }

  /** Reads the file at once (the caller may delete it right after) and keeps its bytes under the path. */
  public Task<Void> putFile(Uri uri) {
    try {
      if (!"file".equals(uri.getScheme())) {
        throw new IOException("Not a file: " + uri);
      }
      storage.getFiles().put(path, Files.readAllBytes(new File(uri.getPath()).toPath()));
      return Tasks.forResult(null);
    } catch (IOException e) {
      return Tasks.forException(e);
    }
  }
}
