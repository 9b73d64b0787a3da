// Stand-in for Google Play services' OnCompleteListener (the SDK is not served here).
package com.google.android.gms.tasks;

/** Told a task when it has finished, whether it succeeded or not. */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
