/* Stand-in for Play in-app review (play core 1.x, not served here): only what the plugin calls. */
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

/** A task that has succeeded with its result; listeners are called on the main thread. */
public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return result;
    }
}
