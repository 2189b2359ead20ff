/*
 * Lets a coroutine suspend on a Play Core Task, returning its result or throwing its failure.
 */
package com.syvafen.android.utils

import com.google.android.play.core.tasks.Task
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

suspend fun <T> Task<T>.await(): T {
  // A finished task gives its outcome without suspending
  if (isComplete) {
    if (!isSuccessful) throw exception!!
    return result
  }

  // Otherwise it suspends until the success or failure listener resumes it.
  return suspendCoroutine<T> { cont ->
    addOnSuccessListener {
      cont.resume(it)
    }

    addOnFailureListener {
      cont.resumeWithException(it)
    }
  }
}
