// Stand-in for Tencent's IM SDK V2TIMMessage: a one-to-one (C2C) text or custom message in the
// in-memory store of V2TIMManager. There are no group messages: getGroupID() is always null.
package com.tencent.imsdk.v2;

import java.util.HashSet;
import java.util.Set;

public class V2TIMMessage {
    /**
     * Only text (1) and custom (2) exist here. The SDK also numbers image, sound, video, file and
     * other element kinds from 3 up.
     */
    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;

    public static final int V2TIM_PRIORITY_DEFAULT = 0;
    public static final int V2TIM_PRIORITY_HIGH = 1;
    public static final int V2TIM_PRIORITY_NORMAL = 2;
    public static final int V2TIM_PRIORITY_LOW = 3;

    String msgID;
    String sender;
    String receiver;
    long timestamp;
    final int elemType;
    private final V2TIMTextElem textElem;
    private final V2TIMCustomElem customElem;
    /** Handed to the receiver's message listeners (at once, or when the receiver logs in). */
    boolean delivered;
    /** Read by the receiver (markC2CMessageAsRead). */
    boolean read;
    /** Users who deleted their copy (deleteMessages, deleteConversation). */
    final Set<String> deletedFor = new HashSet<>();

    V2TIMMessage(V2TIMTextElem textElem, V2TIMCustomElem customElem) {
        this.textElem = textElem;
        this.customElem = customElem;
        elemType = textElem != null ? V2TIM_ELEM_TYPE_TEXT : V2TIM_ELEM_TYPE_CUSTOM;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getSender() {
        return sender;
    }

    /**
     * The other party of the conversation as seen by the user logged in now: the receiver when
     * that user sent it, otherwise the sender. Null before the message is sent.
     */
    public String getUserID() {
        if (sender == null) return null;
        return sender.equals(V2TIMManager.getInstance().getLoginUser()) ? receiver : sender;
    }

    public String getGroupID() {
        return null;
    }

    /** True when the user logged in now sent it. */
    public boolean isSelf() {
        return sender != null && sender.equals(V2TIMManager.getInstance().getLoginUser());
    }

    /** Seconds since the epoch, set when sent. */
    public long getTimestamp() {
        return timestamp;
    }

    public int getElemType() {
        return elemType;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }
}
