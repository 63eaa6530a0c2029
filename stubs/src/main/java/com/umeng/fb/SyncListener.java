package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

/** Stand-in for Umeng feedback (com.umeng.fb): told what a Conversation.sync sent and received. */
public interface SyncListener {
    void onReceiveDevReply(List<Reply> replyList);

    void onSendUserReply(List<Reply> replyList);
}
