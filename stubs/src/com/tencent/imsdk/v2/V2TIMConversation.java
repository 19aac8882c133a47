// Stand-in for Tencent's IM SDK V2TIMConversation: the logged-in user's one-to-one conversation
// with one peer, built from the message store when asked for.
package com.tencent.imsdk.v2;

public class V2TIMConversation {
    /**
     * Only the C2C type exists here. The SDK also defines V2TIM_GROUP (2) for group conversations,
     * which this stub never produces.
     */
    public static final int V2TIM_C2C = 1;

    private final String userID;
    private final String showName;
    private final String faceUrl;
    private final V2TIMMessage lastMessage;
    private final int unreadCount;

    V2TIMConversation(String userID, String showName, String faceUrl, V2TIMMessage lastMessage, int unreadCount) {
        this.userID = userID;
        this.showName = showName;
        this.faceUrl = faceUrl;
        this.lastMessage = lastMessage;
        this.unreadCount = unreadCount;
    }

    /** "c2c_" + the peer's user id. */
    public String getConversationID() {
        return "c2c_" + userID;
    }

    public int getType() {
        return V2TIM_C2C;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return null;
    }

    /** The peer's nickname, or the user id when it has none. */
    public String getShowName() {
        return showName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
