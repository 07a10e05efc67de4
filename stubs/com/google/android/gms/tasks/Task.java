/*
 * Stand-in for Google Play services' Task: the outcome of a Play services call, complete when it
 * is returned here, with the exception when the call failed.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {
  private final Exception mException;

  public Task(Exception exception) {
    mException = exception;
  }

  public boolean isSuccessful() {
    return mException == null;
  }

  public Exception getException() {
    return mException;
  }

  /** Tells the listener at once, since the task is complete. */
  public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
    listener.onComplete(this);
    return this;
  }
}
