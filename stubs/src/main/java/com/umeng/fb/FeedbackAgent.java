package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Stand-in for Umeng feedback (com.umeng.fb.FeedbackAgent): the feedback conversations, kept in memory while the app runs. */
public class FeedbackAgent {
    private static final Map<String, Conversation> CONVERSATIONS = new LinkedHashMap<>();

    public FeedbackAgent(Context context) {
    }

    public Conversation getDefaultConversation() {
        return CONVERSATIONS.isEmpty() ? getConversationById(UUID.randomUUID().toString()) : CONVERSATIONS.values().iterator().next();
    }

    public Conversation getConversationById(String id) {
        return CONVERSATIONS.computeIfAbsent(id, Conversation::new);
    }
}
