package com.lordemex.channel.activity.message;

import com.lordemex.channel.R;

/**
 * MessageAct's "回执" tab: the receipt messages, v4/msg/list of type 3, in rows with the sender's
 * icon; otherwise as the activity tab.
 */
public class BackMessageFragment extends ActivityMessageFragment {

    /** 消息类型：回执消息 */
    public static final int MSG_TYPE_BACK = 3;

    @Override
    protected int getMsgType() {
        return MSG_TYPE_BACK;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_back_msg_view;
    }
}
