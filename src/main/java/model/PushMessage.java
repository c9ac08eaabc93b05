/*
 * A plain holder filled by assigning its public fields. The default constructor leaves all five
 * fields null, and each getter returns its field.
 */
package model;

/**
 * A pass-through push message as read from the push intent's extras.
 */
public class PushMessage {
    public String taskId;
    public String seqId;
    public String message;
    public String timestamp;
    public String packageName;

    public String getTaskId() {
        return taskId;
    }

    public String getSeqId() {
        return seqId;
    }

    public String getMessage() {
        return message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageName() {
        return packageName;
    }
}
