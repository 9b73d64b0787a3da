// Stand-in for Google Play services' OnSuccessListener (the SDK is not served here).
package com.google.android.gms.tasks;

/** Told a task's result when the task succeeded. */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
