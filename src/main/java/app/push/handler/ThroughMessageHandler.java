/*
 * Turns a pass-through push Intent into a PushMessage, reports it, and hands it on as JSON.
 * parseMessage copies the task id, sequence id, message text and timestamp extras and adds the
 * app's own package name. reportMessage and dispatchMessage both consume that parsed object and do
 * nothing when it is null.
 */
package app.push.handler;

import logging.PushLogger;

import callback.PushCallback;

import base.PushHandler;
import model.PushMessage;
import payload.MessagePayload;
import report.MessageReporter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class ThroughMessageHandler extends PushHandler<PushMessage> {

    public ThroughMessageHandler() {
        super(0);
    }

    @Override
    public String getType() {
        return "message";
    }

    @Override
    public PushMessage parseMessage(Context context, Intent intent) {
        PushLogger.info("ThroughMessageHandler", "getMessage start");
        // Any exception yields null, which the later methods treat as nothing to do; an absent
        // extra only leaves its field null.
        try {
            PushMessage message = new PushMessage();
            message.taskId = intent.getStringExtra("extra_app_push_task_Id");
            message.seqId = intent.getStringExtra("extra_app_push_seq_Id");
            message.message = intent.getStringExtra("message");
            message.timestamp = intent.getStringExtra("extra_app_push_task_timestamp");
            message.packageName = context.getPackageName();
            PushLogger.info("ThroughMessageHandler", "getMessage success");
            return message;
        } catch (Exception e) {
            PushLogger.error("ThroughMessageHandler", "getMessage error, " + e.getMessage());
            return null;
        }
    }

    @Override
    public void reportMessage(Context context, PushMessage message) {
        if (message == null) {
            return;
        }
        MessageReporter.report(context, message.getTaskId(), message.getMessage(), message.getSeqId(), message.getTimestamp());
    }

    @Override
    public void dispatchMessage(Context context, PushMessage message, PushCallback callback) {
        // A null or empty package name drops the message silently, since it is the target passed
        // to the callback.
        if (message == null || callback == null || TextUtils.isEmpty(message.getPackageName())) {
            return;
        }
        MessagePayload.PayloadParams params = new MessagePayload.PayloadParams(0);
        params.message = message.getMessage();
        params.seqId = message.getSeqId();
        params.timestamp = message.getTimestamp();
        // The task id is reported but left out of this payload.
        String payload =  new MessagePayload(params).toJson();
        callback.onMessage(context, message.getPackageName(), payload);
    }

}
