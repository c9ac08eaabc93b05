/*
 * Has a single abstract method, so Kotlin and Java callers can pass a lambda.
 */
package callback;

import android.content.Context;

/**
 * Receives a dispatched push message: the target package and the JSON payload.
 */
public interface PushCallback {
    void onMessage(Context context, String packageName, String payload);
}
