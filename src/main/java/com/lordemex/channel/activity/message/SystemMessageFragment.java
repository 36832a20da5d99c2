/*
 * Shows a messages screen made of a fixed header with four message categories (policy, system,
 * team, likes) above a pull-to-refresh list of IM conversations. Each header row shows a latest
 * title, a relative time and an unread badge, and these come from a MessageApi.msg request on
 * every resume. The conversation list is filled from the IM kit's conversation service, but only
 * when the kit reports a successful login for the current user's mid. Otherwise the code registers
 * a re-login listener, calls loginIM, and fills the list once the reconnect arrives. The shared
 * conversations list backs IOrderAdapter, and every path that changes the list ends in
 * adapterData. A conversation listener built in the constructor re-renders the list on IM updates,
 * and onDestroy detaches it.
 */
package com.lordemex.channel.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.login.YWLoginState;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseFragment;
import com.lordemex.channel.activity.mine.MySupportct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.BaseMsg;
import com.lordemex.channel.http.api.MessageApi;
import com.lordemex.channel.thirdparty.im.IMControl;
import com.lordemex.channel.utils.MD5;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.channel.utils.TimeUtils;
import com.lordemex.channel.utils.XLog;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Header rows route their taps to onClick through setOnClickListener(this), conversation rows go
 * to onItemClick, and the pull gesture goes to the refresh callbacks.
 */
public class SystemMessageFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    private final String TAG = "[SystemMessageFragment]";
    private View baseView;
    private PullToRefreshListView listView;
    private IOrderAdapter listAdapter;
    /**
     * Backing list for IOrderAdapter. It is cleared and refilled in place and never replaced, so
     * the adapter, which reads this field directly, always sees the current contents.
     */
    private List<YWConversation> conversations = new ArrayList<YWConversation>();
    private IYWConversationService conversationService;
    private IYWContactService contactService;
    private TextView itemContent01;
    private TextView itemContent02;
    private TextView itemContent03;
    private TextView itemContent04;
    private TextView itemTime01;
    private TextView itemTime02;
    private TextView itemTime03;
    private TextView itemTime04;
    private TextView itemNum01;
    private TextView itemNum02;
    private TextView itemNum03;
    private TextView itemNum04;

    /**
     * 消息类型：系统消息
     */
    public static final int MSG_TYPE_SYS = 1;
    /**
     * 消息类型：政策消息
     */
    public static final int MSG_TYPE_POLICY = 4;
    /**
     * 消息类型：团队消息
     */
    public static final int MSG_TYPE_TEAM = 5;
    /**
     * 消息类型：赞消息
     */
    public static final int MSG_TYPE_Z = 6;
    /**
     * Set from outside through setMessageAct and read only in onActivityResult; it stays null if
     * the owner never sets it.
     */
    private MessageAct messageAct;

    public SystemMessageFragment() {
        // The listener exists before any conversation service is obtained, so every later
        // registration removes and re-adds this same instance. An update only re-renders the
        // current list and does not fetch conversations again.
        conversationListener = new IYWConversationListener() {
            @Override
            public void onItemUpdated() {
                adapterData();
            }
        };
    }

    public void setMessageAct(MessageAct messageAct) {
        this.messageAct = messageAct;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment container applies its own layout params when
        // it attaches this view.
        baseView = inflater.inflate(R.layout.fragment_order_list, null);
        initView();
        return baseView;
    }

    private void initView() {
        listView = (PullToRefreshListView) baseView.findViewById(R.id.fragment_order_list_view);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // The header is added here, before adapterData first calls setAdapter from
        // onActivityCreated. It therefore takes list position 0, which onItemClick subtracts. Its
        // four rows are looked up through baseView because the header sits inside that hierarchy.
        listView.getRefreshableView().addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.view_system_header_item, null));
        baseView.findViewById(R.id.item_msg_layout_01).setOnClickListener(this);
        baseView.findViewById(R.id.item_msg_layout_02).setOnClickListener(this);
        baseView.findViewById(R.id.item_msg_layout_03).setOnClickListener(this);
        baseView.findViewById(R.id.item_msg_layout_04).setOnClickListener(this);
        itemContent01 = (TextView) baseView.findViewById(R.id.item_msg_content_01);
        itemContent02 = (TextView) baseView.findViewById(R.id.item_msg_content_02);
        itemContent03 = (TextView) baseView.findViewById(R.id.item_msg_content_03);
        itemContent04 = (TextView) baseView.findViewById(R.id.item_msg_content_04);
        itemTime01 = (TextView) baseView.findViewById(R.id.item_msg_right_layout_time_01);
        itemTime02 = (TextView) baseView.findViewById(R.id.item_msg_right_layout_time_02);
        itemTime03 = (TextView) baseView.findViewById(R.id.item_msg_right_layout_time_03);
        itemTime04 = (TextView) baseView.findViewById(R.id.item_msg_right_layout_time_04);
        itemNum01 = (TextView) baseView.findViewById(R.id.item_msg_right_layout_num_01);
        itemNum02 = (TextView) baseView.findViewById(R.id.item_msg_right_layout_num_02);
        itemNum03 = (TextView) baseView.findViewById(R.id.item_msg_right_layout_num_03);
        itemNum04 = (TextView) baseView.findViewById(R.id.item_msg_right_layout_num_04);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, because adapterData needs listView to already exist.
        initData();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Header badges are fetched again on each resume, which also covers returning from the
        // category screens. The IM kit's launcher badge is reset to 0 when a kit exists.
        initMsgRed();
        if (IMControl.getInstance().getIMKit() != null) {
            IMControl.getInstance().getIMKit().setShortcutBadger(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The service may still be null if no successful login ever reached updateMsg or a
        // reconnect callback.
        if (conversationService != null) {
            conversationService.removeConversationListener(conversationListener);
        }
    }

    /**
     * Clears the list and renders it empty first, which creates the adapter on the first call, and
     * then reloads it through updateMsg.
     */
    public void initData() {
        XLog.d(TAG, "initData");
        if (conversations.size() > 0) {
            XLog.d(TAG, "clear");
            conversations.clear();
        }
        adapterData();
        updateMsg();
    }

    public void updateMsg() {
        // updateMsg can be called on its own from onReConnected, so it clears the list itself and
        // does not rely on initData having done so.
        if (conversations.size() > 0) {
            XLog.d(TAG, "clear");
            conversations.clear();
        }
        try {
            // All four conditions must hold: the kit exists, its core exists, the login state is
            // success, and the logged-in id equals the app user's mid. Failing any one of them
            // starts a fresh login instead.
            if (IMControl.getInstance().getIMKit() != null && IMControl.getInstance().getIMKit().getIMCore() != null && IMControl.getInstance().getIMKit().getIMCore().getLoginState() == YWLoginState.success
                    && IMControl.getInstance().getIMKit().getIMCore().getLoginUserId().equals(App.getsInstance().getUser_2().mid)) {
                conversationService = IMControl.getInstance().getIMKit().getConversationService();
                // Removing before adding keeps repeated refreshes from registering the same
                // listener twice.
                conversationService.removeConversationListener(conversationListener);
                conversationService.addConversationListener(conversationListener);
                contactService = IMControl.getInstance().getIMKit().getContactService();
                if (conversationService != null) {
                    conversations.addAll(conversationService.getConversationList());
                    XLog.d(TAG, "conversations size " + conversations.size());
                }
                // If the service returned nothing yet, one retry runs 500 ms later. It appends to
                // the list without clearing it first. Meanwhile the adapterData call below renders
                // the empty list right away.
                if (conversations.size() == 0) {
                    XLog.d(TAG, "reload list");
                    org.xutils.x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            conversationService = IMControl.getInstance().getIMKit().getConversationService();
                            conversationService.removeConversationListener(conversationListener);
                            conversationService.addConversationListener(conversationListener);
                            contactService = IMControl.getInstance().getIMKit().getContactService();
                            if (conversationService != null) {
                                conversations.addAll(conversationService.getConversationList());
                                XLog.d(TAG, "conversations size " + conversations.size());
                            }
                            adapterData();
                        }
                    }, 500);
                }

                adapterData();
            } else {
                // Not logged in as this user. When the reconnect arrives, the list is refilled if
                // a conversation service is available. Otherwise updateMsg runs again, and it may
                // start yet another login.
                IMControl.getInstance().setReLoginListener(new IMControl.ReLoginListener() {
                    @Override
                    public void onReConnected() {
                        XLog.d(TAG, "onReConnected");
                        if (IMControl.getInstance().getIMKit() != null && IMControl.getInstance().getIMKit().getConversationService() != null) {
                            conversationService = IMControl.getInstance().getIMKit().getConversationService();
                            conversationService.removeConversationListener(conversationListener);
                            conversationService.addConversationListener(conversationListener);
                            contactService = IMControl.getInstance().getIMKit().getContactService();
                            if (conversationService != null) {
                                conversations.clear();
                                conversations.addAll(conversationService.getConversationList());
                                XLog.d(TAG, "login before conversations size " + conversations.size());
                            }
                            adapterData();
                        } else {
                            XLog.d(TAG, "reload im service");
                            updateMsg();
                        }
                    }
                });
                // Logs in with the app user's mid and an MD5 digest produced by MD5.toMD5.
                IMControl.getInstance().loginIM(App.getsInstance().getUser_2().mid, MD5.toMD5("888888"));
            }
        } catch (Exception e) {
            // Any exception thrown while loading, for example from a null user or kit, is printed
            // and swallowed, so the list keeps whatever it held at that point.
            e.printStackTrace();
        }

    }

    /**
     * Assigned in the constructor, so it is non-null before any register or remove call.
     */
    private IYWConversationListener conversationListener;

    /**
     * Creates and attaches the adapter on the first call and only notifies it on later calls, so
     * the adapter instance stays the same for the fragment's lifetime.
     */
    private void adapterData() {
        if (listAdapter == null) {
            listAdapter = new IOrderAdapter();
            listView.setAdapter(listAdapter);
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each header row opens its list screen with the category's message type as the request
        // code. Row 01 uses MSG_TYPE_POLICY (4), row 02 uses MSG_TYPE_SYS (1), row 03 uses
        // MSG_TYPE_TEAM (5) and row 04 uses MSG_TYPE_Z (6). The two SystemMsgListAct rows also
        // pass the type as EXTRA_MSG_TYPE.
        switch (v.getId()) {
            case R.id.item_msg_layout_01://公告消息
                startActivityForResult(new Intent(getActivity(), SystemMsgListAct.class).putExtra("EXTRA_MSG_TYPE", MSG_TYPE_POLICY), MSG_TYPE_POLICY);
                break;
            case R.id.item_msg_layout_02://系统消息
                startActivityForResult(new Intent(getActivity(), SystemMsgListAct.class).putExtra("EXTRA_MSG_TYPE", MSG_TYPE_SYS), MSG_TYPE_SYS);
                break;
            case R.id.item_msg_layout_03://团队消息
                startActivityForResult(new Intent(getActivity(), TeamMsgListAct.class), MSG_TYPE_TEAM);
                break;
            case R.id.item_msg_layout_04://点赞消息
                startActivityForResult(new Intent(getActivity(), MySupportct.class), MSG_TYPE_Z);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts a ListView position into a list index. With the one header, tapping the first
        // conversation gives 1 - 1 = 0, and tapping the header gives -1, which returns.
        position = position - listView.getRefreshableView().getHeaderViewsCount();
        if (position < 0) {
            return;
        }
        if (IMControl.getInstance().getIMKit() != null && IMControl.getInstance().getIMKit().getIMCore() != null && IMControl.getInstance().getIMKit().getIMCore().getLoginState() == YWLoginState.success) {
            // Opens a chat only when the index is in range and the conversation is peer-to-peer.
            // Any other tap does nothing.
            if (position < conversations.size() && conversations.get(position).getConversationBody() instanceof YWP2PConversationBody) {
                YWP2PConversationBody conversationBody = (YWP2PConversationBody) conversations.get(position).getConversationBody();
                XLog.d(TAG, conversationBody.getContact().getAppKey());
                XLog.d(TAG, conversationBody.getContact().getUserId());
                Intent intent = IMControl.getInstance().getIMKit().getChattingActivityIntent(conversationBody.getContact().getUserId(), conversationBody.getContact().getAppKey());
                getActivity().startActivity(intent);
            }
        } else {
            // When logged out, a tap only starts a login. The reconnect callback re-registers the
            // listener and re-renders the list, but it neither refills the list nor opens the
            // tapped chat.
            IMControl.getInstance().setReLoginListener(new IMControl.ReLoginListener() {
                @Override
                public void onReConnected() {
                    XLog.d(TAG, "onReConnected");
                    conversationService = IMControl.getInstance().getIMKit().getConversationService();
                    conversationService.removeConversationListener(conversationListener);
                    conversationService.addConversationListener(conversationListener);
                    contactService = IMControl.getInstance().getIMKit().getContactService();
                    adapterData();
                }
            });
            IMControl.getInstance().loginIM(App.getsInstance().getUser_2().mid, MD5.toMD5("888888"));
        }

    }

    public void initMsgRed() {
        // The callback casts the result to BaseMsg, and the header is updated only on success.
        MessageApi.msg(new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                BaseMsg baseMsg = (BaseMsg) result;
                initRed(baseMsg);
            }
        });
    }

    /**
     * Row 01 shows policy, row 02 shows sys, row 03 shows team and row 04 shows zan. The block
     * runs only when sys is non-null. A time of 0 or less leaves the previous time text in place.
     * A count above 99 shows "99+", so 150 becomes "99+", 7 becomes "7", and 0 hides the badge.
     */
    public void initRed(BaseMsg baseMsg) {
        if (baseMsg.sys != null) {
            itemContent01.setText(baseMsg.policy.title);
            if (baseMsg.policy.time > 0)
                itemTime01.setText(TimeUtils.getInterval(baseMsg.policy.time));
            if (Integer.valueOf(baseMsg.policy.count) > 0) {
                itemNum01.setVisibility(View.VISIBLE);
                if (Integer.valueOf(baseMsg.policy.count) > 99)
                    itemNum01.setText("99+");
                else
                    itemNum01.setText(String.valueOf(baseMsg.policy.count));
            } else {
                itemNum01.setVisibility(View.GONE);
            }
            itemContent02.setText(baseMsg.sys.title);
            if (baseMsg.sys.time > 0)
                itemTime02.setText(TimeUtils.getInterval(baseMsg.sys.time));
            if (Integer.valueOf(baseMsg.sys.count) > 0) {
                itemNum02.setVisibility(View.VISIBLE);
                if (Integer.valueOf(baseMsg.sys.count) > 99)
                    itemNum02.setText("99+");
                else
                    itemNum02.setText(String.valueOf(baseMsg.sys.count));
            } else {
                itemNum02.setVisibility(View.GONE);
            }
            itemContent03.setText(baseMsg.team.title);
            if (baseMsg.team.time > 0)
                itemTime03.setText(TimeUtils.getInterval(baseMsg.team.time));
            if (Integer.valueOf(baseMsg.team.count) > 0) {
                itemNum03.setVisibility(View.VISIBLE);
                if (Integer.valueOf(baseMsg.team.count) > 99)
                    itemNum03.setText("99+");
                else
                    itemNum03.setText(String.valueOf(baseMsg.team.count));
            } else {
                itemNum03.setVisibility(View.GONE);
            }
            itemContent04.setText(baseMsg.zan.title);
            if (baseMsg.zan.time > 0)
                itemTime04.setText(TimeUtils.getInterval(baseMsg.zan.time));
            if (Integer.valueOf(baseMsg.zan.count) > 0) {
                itemNum04.setVisibility(View.VISIBLE);
                if (Integer.valueOf(baseMsg.zan.count) > 99)
                    itemNum04.setText("99+");
                else
                    itemNum04.setText(String.valueOf(baseMsg.zan.count));
            } else {
                itemNum04.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Reloads synchronously and then stops the spinner at once, so results from the delayed
        // retry or from a login arrive later through adapterData.
        initData();
        listView.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The mode is PULL_FROM_START, so this path only needs to stop the spinner.
        listView.onRefreshComplete();
    }

    /**
     * Empties the list and re-renders only when it had items, so calling it on an empty list does
     * nothing.
     */
    public void clearMsg() {
        if (conversations.size() > 0) {
            conversations.clear();
            adapterData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code and a set messageAct are checked here; header badges are reloaded
        // separately in onResume when this fragment resumes.
        if (resultCode == Activity.RESULT_OK && messageAct != null) {
        }
    }

    class IOrderAdapter extends BaseAdapter {
        private ImageOptions imageOptions;

        @Override
        public int getCount() {
            // Reads the fragment's shared list, so the row count changes as soon as that list is
            // cleared or refilled.
            return conversations == null ? 0 : conversations.size();
        }

        @Override
        public YWConversation getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder stored in the tag, so findViewById runs only when a
            // row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_im_list_view, null);
                holder = new ViewHolder();
                holder.headView = (ImageView) convertView.findViewById(R.id.item_im_list_icon_iv);
                holder.nameTv = (TextView) convertView.findViewById(R.id.item_im_list_name_tv);
                holder.contextTv = (TextView) convertView.findViewById(R.id.item_im_list_content_tv);
                holder.timeTv = (TextView) convertView.findViewById(R.id.item_im_list_time_tv);
                holder.numTv = (TextView) convertView.findViewById(R.id.item_im_list_content_num_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            YWConversation conversation = getItem(position);
            // Casts the body to peer-to-peer without checking it. The display name and avatar come
            // from contactService, looked up by the contact's user id and app key.
            YWP2PConversationBody conversationBody = (YWP2PConversationBody) conversation.getConversationBody();
            IYWContact profileCallbackService = contactService.getContactProfileInfo(conversationBody.getContact().getUserId(), conversationBody.getContact().getAppKey());
            holder.contextTv.setText(conversation.getLatestContent());
            // The latest time is in milliseconds and is divided by 1000 into seconds for
            // TimeUtils.getInterval, the same unit initRed passes. For example, 90,500 ms becomes
            // 90 s.
            holder.timeTv.setText(TimeUtils.getInterval(conversation.getLatestTimeInMillisecond() / 1000));
            holder.nameTv.setText(profileCallbackService.getShowName());
            // A null avatar path shows the default avatar directly. Otherwise xUtils loads the
            // image with the shared options.
            if (profileCallbackService.getAvatarPath() != null)
                x.image().bind(holder.headView, profileCallbackService.getAvatarPath(), setImapeOption());
            else
                holder.headView.setImageResource(R.mipmap.ic_default_avatar);
            // The badge is hidden at 0, shows "99+" above 99, and shows the exact count otherwise,
            // for example 42.
            if (conversation.getUnreadCount() == 0) {
                holder.numTv.setVisibility(View.GONE);
            } else if (conversation.getUnreadCount() > 99) {
                holder.numTv.setVisibility(View.VISIBLE);
                holder.numTv.setText(String.valueOf("99+"));
            } else {
                holder.numTv.setVisibility(View.VISIBLE);
                holder.numTv.setText(String.valueOf(conversation.getUnreadCount()));
            }
            return convertView;
        }

        class ViewHolder {
            ImageView headView;
            TextView nameTv;
            TextView contextTv;
            TextView timeTv;
            TextView numTv;
        }


        /**
         * Builds the options once per adapter and reuses them afterwards. Avatars get a 25 dp
         * corner radius converted to pixels, are cropped and stretched to fit, and show the
         * default avatar while loading and on failure.
         */
        public ImageOptions setImapeOption() {
            if (imageOptions == null) {
                imageOptions = new ImageOptions.Builder()
                        .setRadius(SizeUtils.dip2px(25))//圆角
                        .setCrop(true)
                        .setLoadingDrawableId(R.mipmap.ic_default_avatar)//默认图片
                        .setFailureDrawableId(R.mipmap.ic_default_avatar)//加载错误图片
                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                        .build();
            }
            return imageOptions;
        }

    }
}
