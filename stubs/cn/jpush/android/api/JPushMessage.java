// Stand-in for JPush's operation answer (alias set / delete): the alias, the caller's sequence number and
// the error code (0 = done).
package cn.jpush.android.api;

import java.io.Serializable;

public class JPushMessage implements Serializable {
    private final String alias;
    private final int sequence;
    private final int errorCode;

    JPushMessage(String alias, int sequence, int errorCode) {
        this.alias = alias;
        this.sequence = sequence;
        this.errorCode = errorCode;
    }

    public String getAlias() {
        return alias;
    }

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
