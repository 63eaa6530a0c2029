/*
 * Shows one feedback conversation from the Umeng feedback SDK and lets the user add replies to it.
 * onCreate looks the conversation up by the "conversation_id" intent extra and attaches the
 * adapter, then syncs. The adapter reads the conversation's reply list on every call, so a sync or
 * a new local reply only needs notifyDataSetChanged to appear. Both sync callbacks just redraw the
 * list.
 */
package com.ixvira.ffhj.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.core.utils.UmengUtils;
import com.ixvira.ffhj.R;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * 意见反馈会话
 */
public class ConversationDetailActivity extends BaseActivity {
    @ViewInject(R.id.conversation_reply_list)
    private ListView replyList;
    @ViewInject(R.id.conversation_reply_text)
    private EditText replyText;

    private Conversation conversation;
    private ReplyAdapter adapter = new ReplyAdapter();

    /**
     * One listener is shared by every sync call. Whether developer replies arrived or the user's
     * reply was sent, the list is redrawn from the conversation.
     */
    private SyncListener syncListener = new SyncListener() {
        @Override
        public void onReceiveDevReply(List<Reply> replyList) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSendUserReply(List<Reply> replyList) {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_detail_activity);
        ViewUtils.inject(this);
        // The conversation must be set before the adapter is attached, because getCount reads its
        // reply list.
        conversation = UmengUtils.agent.getConversationById(getIntent().getStringExtra("conversation_id"));
        replyList.setAdapter(adapter);
        conversation.sync(syncListener);
    }

    /**
     * Both buttons come here: go_back closes the screen, and any other view is treated as send.
     */
    @OnClick({R.id.go_back, R.id.conversation_send})
    public void onClick(View v) {
        if (v.getId() == R.id.go_back) {
            finish();
            return;
        }
        String content = replyText.getText().toString().trim();
        // The text is trimmed first, so input such as "   " counts as empty: it shows the toast
        // and sends nothing.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShortToast(this, "请输入反馈内容");
            return;
        }
        replyText.setText("");
        // The reply is added locally and shown at once. The sync that follows uploads it, and
        // onSendUserReply redraws the list again.
        conversation.addUserReply(content);
        adapter.notifyDataSetChanged();
        conversation.sync(syncListener);
    }

    private class ReplyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversation.getReplyList().size();
        }

        @Override
        public Reply getItem(int position) {
            return conversation.getReplyList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The row is the platform simple_list_item_1 layout, whose root is a single TextView,
            // which is why the cast below works.
            if (view == null) {
                view = mLayoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            // Developer replies are prefixed "客服：" and every other reply type "我：".
            Reply reply = getItem(position);
            ((TextView) view).setText((Reply.TYPE_DEV_REPLY.equals(reply.type) ? "客服：" : "我：") + reply.content);
            return view;
        }
    }
}
