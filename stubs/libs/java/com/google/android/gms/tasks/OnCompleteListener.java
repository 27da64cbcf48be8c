// Stand-in for Google Play services' OnCompleteListener (play-services-tasks; the served one needs the Play services
// app): called when a Task completes.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
