/*
 * Holds one private message: its pmId, the sender's name, the text and the time. All four fields
 * are set once in the constructor and are only read through getters, so an instance cannot be
 * changed after it is built.
 */
package com.velvolor.game.place;

import java.util.Date;

public class IMMessage {
    private final long pmId;
    private final String senderName;
    private final String content;
    private final Date time;

    public IMMessage(long pmId, String senderName, String content, Date time) {
        this.pmId = pmId;
        this.senderName = senderName;
        this.content = content;
        this.time = time;
    }

    public long getPmId() {
        return pmId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getContent() {
        return content;
    }

    public Date getTime() {
        return time;
    }
}
