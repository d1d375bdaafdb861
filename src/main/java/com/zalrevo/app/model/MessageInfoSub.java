package com.zalrevo.app.model;

import java.io.Serializable;

/**
 * One chat message, as kept in the local message_info table (DbMessage).
 */
public class MessageInfoSub implements Serializable {
    public long _id; //	local row id
    public int id; //	server message id (column msg_id)
    public long reqId; //	id of the send request (column req_id)
    public int user_id; //	the other user of the conversation
    public int conv_id; //	conversation id
    public int from_id; //	sender
    public int to_id; //	receiver
    public int msg_type; //	column type
    public String message; //	text
    public long time; //	sent at, epoch seconds
    public String addtime; //	sent at, "yyyy/MM/dd HH:mm:ss"
    public int state; //	0 sending, 1 sent, 2 failed
}
