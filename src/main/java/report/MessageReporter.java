/*
 * A static reporter that cannot be instantiated. report writes one info line under the tag
 * MessageReporter with taskId, seqId and timestamp.
 */
package report;

import android.content.Context;

import logging.PushLogger;

/**
 * Records the arrival of a push message in the log; nothing is sent to a push service.
 */
public final class MessageReporter {
    private MessageReporter() {
    }

    public static void report(Context context, String taskId, String message, String seqId, String timestamp) {
        PushLogger.info("MessageReporter", "arrived taskId=" + taskId + ", seqId=" + seqId + ", timestamp=" + timestamp);
    }
}
