// Stand-in for Google Play services' OnFailureListener (the SDK is not served here).
package com.google.android.gms.tasks;

/** Told a task's exception when the task failed. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
