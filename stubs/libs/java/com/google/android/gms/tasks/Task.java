// Stand-in for Google Play services' Task (play-services-tasks; the served one needs the Play services app): the
// result of an asynchronous job, completed once through TaskCompletionSource; listeners run on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

    private boolean complete;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    Task() {
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Exception getException() {
        return exception;
    }

    /** The listener is called once on the main looper after completion, unless the activity is destroyed by then. */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        Runnable call = () -> {
            if (!activity.isDestroyed()) {
                listener.onComplete(this);
            }
        };
        synchronized (this) {
            if (!complete) {
                pending.add(call);
                return this;
            }
        }
        new Handler(Looper.getMainLooper()).post(call);
        return this;
    }

    void complete(Exception failure) {
        List<Runnable> calls;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            exception = failure;
            calls = new ArrayList<>(pending);
            pending.clear();
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable call : calls) {
            handler.post(call);
        }
    }
}
