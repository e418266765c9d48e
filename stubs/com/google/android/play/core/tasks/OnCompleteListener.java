/* Stand-in for Play in-app review (play core 1.x, not served here): only what the plugin calls. */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
