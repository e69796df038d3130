/*
 * Keeps one private-message conversation: its ordered list of messages, plus the last content,
 * time and read flag used as a summary. addMessage stores a message at the head or tail, and sends
 * a PM.SET_READ request first when the message is unread. It then shows the message in the chat
 * panel only while this slot is the selected one.
 */
package com.velvolor.game.place;

import com.velvolor.game.GU;
import com.velvolor.game.network.DefaultResponseHandler;
import com.velvolor.game.network.OutboundMessage;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;

public class IMSlot {
    private final LinkedList<IMMessage> messages = new LinkedList<>();
    private boolean loaded = false;
    private boolean fullyLoaded = false;
    private final IM im;
    private final long pmId;
    private final String fullName;
    private boolean temporary;
    /**
     * read, content and lastTime make up the summary that loadMessage turns into a message when
     * the list is still empty.
     */
    private boolean read;
    private String content;
    private Date lastTime;

    public IMSlot(IM im, long pmId, String fullName, boolean temporary) {
        this.im = im;
        this.pmId = pmId;
        this.fullName = fullName;
        this.temporary = temporary;
    }

    public void activate() throws Exception {
        // Passing atHead false for each message hands them to the panel from first to last, so the
        // panel ends up in the same order as the list.
        for (IMMessage msg : messages) {
            this.addMessageToPanel(msg, false);
        }
    }

    public void loadMessage() throws Exception {
        // This runs only when nothing is stored yet. The summary becomes the first message, using
        // the slot's own pmId and fullName. If read is false, adding it also sends the read
        // request.
        if (messages.size() == 0) {
            addMessage(new IMMessage(pmId,fullName,content,lastTime), true, isRead());
        }
    }

    public void addMessage(IMMessage message, boolean atHead, boolean read) {
        // if not read message -> set message as read
        if (!read) {
            // If the send fails, the IOException is only printed. The message is still stored and
            // shown below.
            try {
                OutboundMessage packet = new OutboundMessage("PM.SET_READ");
                packet.writeLong(message.getPmId());
                GU.send(packet, new DefaultResponseHandler(), true, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // end set message as read
        if (atHead) {
            messages.addFirst(message);
        } else {
            messages.addLast(message);
        }
        this.addMessageToPanel(message, atHead);
    }

    public void addMessageToPanel(IMMessage message, boolean atHead) {
        // The check compares identity, not equality. A message added to any other slot stays in
        // the list only, and reaches the panel later if activate is called.
        if (im.slotList.getSelectedSlot() == this) {
            im.chatPanel.addMessage(message, atHead);
        }
    }

    public long getPmId() {
        return pmId;
    }

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    public void setFullyLoaded(boolean fullyLoaded) {
        this.fullyLoaded = fullyLoaded;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getFullName() {
        return fullName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getLastTime() {
        return lastTime;
    }

    public void setLastTime(Date lastTime) {
        this.lastTime = lastTime;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

}
