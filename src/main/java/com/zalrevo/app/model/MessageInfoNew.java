/*
 * One conversation row: its id, unread count, other user and last message.
 */
package com.zalrevo.app.model;

/** A conversation row (ConversationAdapter). */
public class MessageInfoNew {
    public int conv_id;
    public int unread_cnt;
    public UserInfo with;
    public MessageInfoSub last_message;
}
