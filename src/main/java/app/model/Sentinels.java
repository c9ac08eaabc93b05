/*
 * Holds -1024 as UNSET_VALUE, which a static getter also returns.
 */
package app.model;

public final class Sentinels {
    public static final int UNSET_VALUE = -1024;

    public final static int getUnsetValue() {
        return UNSET_VALUE;
    }
}
