/*
 * Wraps push fields for JSON output. toJson serialises only params, with a new Gson on each call,
 * so a payload with message, seqId and timestamp set gives exactly those three keys.
 */
package payload;

import com.google.gson.Gson;

/**
 * The JSON handed to a PushCallback; fields left null are omitted.
 */
public class MessagePayload {
    public final PayloadParams params;

    public MessagePayload(PayloadParams params) {
        this.params = params;
    }

    public String toJson() {
        return new Gson().toJson(params);
    }

    public static class PayloadParams {
        public String message;
        public String seqId;
        public String timestamp;

        // The argument is ignored.
        public PayloadParams(int ignored) {
        }
    }
}
