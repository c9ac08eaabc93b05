/*
 * Template for one push type, run in three steps: parseMessage, then reportMessage, then
 * dispatchMessage with the caller's callback. flags is fixed when the handler is constructed.
 */
package base;

import android.content.Context;
import android.content.Intent;

import callback.PushCallback;

/**
 * A handler for one kind of push intent: it parses the intent into a message, reports it and
 * hands it to the receiver's callback.
 */
public abstract class PushHandler<T> {
    public final int flags;

    public PushHandler(int flags) {
        this.flags = flags;
    }

    public abstract String getType();

    public abstract T parseMessage(Context context, Intent intent);

    public abstract void reportMessage(Context context, T message);

    public abstract void dispatchMessage(Context context, T message, PushCallback callback);
}
