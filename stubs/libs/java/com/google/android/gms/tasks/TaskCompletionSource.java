// Stand-in for Google Play services' TaskCompletionSource (play-services-tasks; the served one needs the Play services
// app): the producer side of a Task, for the other stand-ins; setResult or setException completes it once.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {

    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    /** The app reads no task results, so only the successful completion is kept. */
    public void setResult(TResult result) {
        task.complete(null);
    }

    public void setException(Exception exception) {
        task.complete(exception);
    }
}
