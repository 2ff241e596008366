package com.cynetor.dynamicontent.extensions

import com.google.android.gms.tasks.Task
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Suspends until the task completes, resuming with its result, cancelling the coroutine when
 * the task is cancelled, or throwing the task's failure.
 */
suspend fun <T> Task<T>.fetch(): T {
    // The task's listeners resume the continuation; task cancellation cancels the coroutine, so
    // callers see a CancellationException.
    return suspendCancellableCoroutine { continuation ->
        this.addOnSuccessListener {
            continuation.resume(it)
        }

        this.addOnCanceledListener { continuation.cancel() }

        this.addOnFailureListener { continuation.resumeWithException(it) }
    }
}
