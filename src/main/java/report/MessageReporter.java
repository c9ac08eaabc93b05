package report;

import android.content.Context;

import logging.PushLogger;

/**
 * Records the arrival of a push message. There is no push service here, so the report goes to the
 * log.
 */
public final class MessageReporter {
    private MessageReporter() {
    }

    public static void report(Context context, String taskId, String message, String seqId, String timestamp) {
        PushLogger.info("MessageReporter", "arrived taskId=" + taskId + ", seqId=" + seqId + ", timestamp=" + timestamp);
    }
}
