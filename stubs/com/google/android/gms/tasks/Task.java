// Stand-in for Google Play services tasks (com.google.android.gms.tasks): a task that is already complete.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        if (exception != null) {
            // The real Task throws RuntimeExecutionException for a failed task.
            throw new IllegalStateException("Task failed: " + exception.getMessage(), exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (isSuccessful()) {
            // Listeners run at once on the calling thread before this returns, whereas the real
            // Task calls them later on the main thread.
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(listener);
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (!isSuccessful()) {
            listener.onFailure(exception);
        }
        return this;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }
}
