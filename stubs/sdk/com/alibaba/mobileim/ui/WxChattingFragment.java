// Stand-in for the Alibaba mobile IM SDK's chat and conversation list fragments, shown by WxChattingActivity.
// Chat: the title from the bound IMChattingPageUI advice, the messages (a tapped link goes to the bound
// IMChattingPageOperateion advice, a tapped sender name to the contact head click callback) and a send box
// (views tagged "ywim_input" and "ywim_send") that stores the message in YWServer.
// List: the title from the bound IMConversationListUI advice and the conversations (tap opens the chat).
// The list view is tagged "ywim_list".
package com.alibaba.mobileim.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWServer;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class WxChattingFragment extends Fragment {
    private String owner;
    private String peer;
    private String appKey;
    private YWConversation conversation;
    private IMChattingPageOperateion operation;
    private final List<Object> items = new ArrayList<Object>();
    private BaseAdapter adapter;
    private EditText input;
    private YWIMKit listeningKit;

    private final IYWConversationListener conversationListener = new IYWConversationListener() {
        @Override
        public void onItemUpdated() {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        owner = args.getString(WxChattingActivity.EXTRA_OWNER);
        peer = args.getString(WxChattingActivity.EXTRA_PEER);
        appKey = args.getString(WxChattingActivity.EXTRA_APP_KEY);
        Context ctx = getActivity();

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        View title = null;
        if (peer != null) {
            conversation = YWServer.getConversation(owner, peer);
            Object ui = AdviceBinder.newAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT);
            if (ui instanceof IMChattingPageUI) {
                title = ((IMChattingPageUI) ui).getCustomTitleView(this, ctx, inflater, conversation);
            }
            Object op = AdviceBinder.newAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT);
            if (op instanceof IMChattingPageOperateion) operation = (IMChattingPageOperateion) op;
        } else {
            Object ui = AdviceBinder.newAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT);
            if (ui instanceof IMConversationListUI) {
                title = ((IMConversationListUI) ui).getCustomConversationListTitle(this, ctx, inflater);
            }
        }
        if (title == null) {
            title = text(ctx, peer != null ? YWServer.getProfile(peer, appKey).getShowName() : "消息", 18);
        }
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView list = new ListView(ctx);
        list.setTag("ywim_list");
        adapter = new ItemAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItem(items.get(position));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        if (peer != null) {
            LinearLayout bar = new LinearLayout(ctx);
            bar.setOrientation(LinearLayout.HORIZONTAL);
            input = new EditText(ctx);
            input.setTag("ywim_input");
            bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button send = new Button(ctx);
            send.setTag("ywim_send");
            send.setText("发送");
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send();
                }
            });
            bar.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        listeningKit = YWServer.findKit(owner);
        if (listeningKit != null) listeningKit.getConversationService().addConversationListener(conversationListener);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listeningKit != null) listeningKit.getConversationService().removeConversationListener(conversationListener);
        listeningKit = null;
    }

    private void refresh() {
        items.clear();
        if (peer != null) {
            YWServer.markRead(owner, peer);
            items.addAll(conversation.getMessages());
        } else if (owner != null) {
            items.addAll(YWServer.getConversationList(owner));
        }
        adapter.notifyDataSetChanged();
    }

    private void send() {
        String content = input.getText().toString().trim();
        if (content.length() == 0) return;
        if (owner == null || YWServer.findKit(owner) == null) {
            Toast.makeText(getActivity(), "未登录", Toast.LENGTH_SHORT).show();
            return;
        }
        YWServer.sendMessage(owner, peer, content);
        input.setText("");
        refresh();
    }

    private void onItem(Object item) {
        if (item instanceof YWMessage) {
            YWMessage message = (YWMessage) item;
            Matcher m = Patterns.WEB_URL.matcher(String.valueOf(message.getMessageBody().getContent()));
            if (m.find() && operation != null) {
                operation.onUrlClick(this, message, m.group(), conversation);
            }
        } else {
            String userId = ((YWP2PConversationBody) ((YWConversation) item).getConversationBody()).getContact().getUserId();
            startActivity(new Intent(getActivity(), WxChattingActivity.class)
                    .putExtra(WxChattingActivity.EXTRA_OWNER, owner)
                    .putExtra(WxChattingActivity.EXTRA_PEER, userId)
                    .putExtra(WxChattingActivity.EXTRA_APP_KEY, appKey));
        }
    }

    private void showProfile(String userId) {
        YWIMKit kit = YWServer.findKit(owner);
        IYWContactHeadClickCallback callback = kit == null ? null : kit.getContactHeadClickCallback();
        if (callback == null) return;
        Intent intent = callback.onShowProfileActivity(userId, appKey);
        if (intent != null) startActivity(intent);
    }

    private static TextView text(Context ctx, String s, int sp) {
        TextView tv = new TextView(ctx);
        tv.setText(s);
        tv.setTextSize(sp);
        int pad = (int) (8 * ctx.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        return tv;
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context ctx = parent.getContext();
            LinearLayout row = new LinearLayout(ctx);
            row.setOrientation(LinearLayout.VERTICAL);
            Object item = items.get(position);
            if (item instanceof YWMessage) {
                final YWMessage message = (YWMessage) item;
                TextView name = text(ctx, YWServer.getProfile(message.getAuthorUserId(), appKey).getShowName(), 12);
                name.setTag("ywim_name");
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProfile(message.getAuthorUserId());
                    }
                });
                row.addView(name);
                row.addView(text(ctx, message.getMessageBody().getContent(), 15));
            } else {
                YWConversation c = (YWConversation) item;
                IYWContact contact = ((YWP2PConversationBody) c.getConversationBody()).getContact();
                int unread = c.getUnreadCount();
                row.addView(text(ctx, YWServer.getProfile(contact.getUserId(), appKey).getShowName()
                        + (unread > 0 ? " (" + unread + ")" : ""), 15));
                row.addView(text(ctx, c.getLatestContent(), 12));
            }
            return row;
        }
    }
}
