/*
 * Loads messages of one type page by page into a pull-to-refresh list and opens the message that
 * is tapped. Each pull sets isRefresh and currPage, then calls requestMsgList. Its callback either
 * replaces or extends msgList and redraws through MsgAdapter, which reads the same list. currPage
 * is stepped back when a later page comes back empty or a pull-up request fails, so the next pull
 * asks for that page again. Subclasses change only getMsgType and getItemLayout, while the
 * request, paging and click handling stay shared.
 */
package com.lordemex.channel.activity.message;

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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.base.BaseFragment;
import com.lordemex.channel.bean.entity.Msg;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.http.api.MessageApi;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.channel.utils.TimeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * MessageAct's "活动" tab: v4/msg/list of type 2, paged (pull down reloads page 1, pull up appends
 * the next). A row opens its url in H5Act, else SystemMsgDetailAct; an unread row is marked read
 * (v4/msg/read, type 0) and "msg_update" is broadcast so the red dots refresh.
 */
public class ActivityMessageFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2,
        AdapterView.OnItemClickListener {

    /** 消息类型：活动消息 */
    public static final int MSG_TYPE_ACTIVITY = 2;

    private View baseView;
    private PullToRefreshListView listView;
    private DefaultView defaultView;
    private MsgAdapter adapter;
    /**
     * Backs the adapter, and every row position and click index points into it; only the request
     * callback clears it or adds to it.
     */
    private List<Msg> msgList = new ArrayList<>();
    /**
     * Page sent with the next request, starting at 1; it is raised before a pull-up request and
     * restored when that page is empty or fails.
     */
    private int currPage = 1;
    /**
     * True makes a non-empty reply replace msgList (page 1), false appends it to msgList.
     */
    private boolean isRefresh = true;

    /** The v4/msg/list type this tab shows. */
    protected int getMsgType() {
        return MSG_TYPE_ACTIVITY;
    }

    /** Row layout; it holds the item_system_msg_* views. */
    protected int getItemLayout() {
        return R.layout.item_system_list_view;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_order_list, container, false);
        listView = (PullToRefreshListView) baseView.findViewById(R.id.fragment_order_list_view);
        // BOTH lets the one list reload by pulling down and load more by pulling up.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        defaultView = (DefaultView) baseView.findViewById(R.id.default_view);
        adapter = new MsgAdapter();
        listView.setAdapter(adapter);
        return baseView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isRefresh = true;
        currPage = 1;
        // First load: page 1, replacing whatever msgList holds.
        requestMsgList();
    }

    private void requestMsgList() {
        MessageApi.msgList(currPage, getMsgType(), new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Ends the pull animation before anything else, whatever the reply holds.
                listView.onRefreshComplete();
                Msg msg = (Msg) obj;
                // A null reply or null list counts as an empty page, so the branches below need no
                // null checks.
                List<Msg> page = msg == null || msg.list == null ? new ArrayList<Msg>() : msg.list;
                if (page.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                    // Clearing only once a non-empty page has arrived keeps the old rows on screen
                    // while a reload is under way.
                    if (isRefresh) {
                        msgList.clear();
                    }
                    msgList.addAll(page);
                } else if (currPage == 1) {
                    msgList.clear();
                    defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
                } else {
                    // Example: a pull-up from page 2 asks for page 3; if nothing comes back,
                    // currPage returns to 2, and the next pull-up asks for 3 again.
                    UIUtils.toastShort("无更多数据");
                    currPage--;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                // Only a pull-up moved currPage, so only then is it stepped back; a failed reload
                // keeps page 1 and the rows already shown.
                if (!isRefresh) {
                    currPage--;
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the list's header views, so with one header, position 1 maps to msgList
        // index 0; taps on headers or past the end are ignored.
        int index = position - listView.getRefreshableView().getHeaderViewsCount();
        if (index < 0 || index >= msgList.size()) {
            return;
        }
        final Msg msg = msgList.get(index);
        if (BaseActivity.isNotNull(msg.url)) {
            startActivity(new Intent(getActivity(), H5Act.class).putExtra("url", msg.url));
        } else {
            startActivity(new Intent(getActivity(), SystemMsgDetailAct.class)
                    .putExtra(SystemMsgDetailAct.EXTRA_MSG_ID, msg.id));
        }
        // Any status but 1 sends a read request after the screen is opened. On success the status
        // is set to 1 locally, so the dot disappears without reloading the list.
        if (msg.status != 1) {
            MessageApi.read(msg.id, 0, new AsyncCallback() {
                @Override
                public void onSuccess(Object obj) {
                    msg.status = 1;
                    adapter.notifyDataSetChanged();
                    // The fragment may no longer be attached when the reply arrives, and without
                    // an activity the broadcast is skipped.
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(new Intent().setAction("msg_update"));
                    }
                }
            });
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull-down always restarts from page 1.
        isRefresh = true;
        currPage = 1;
        requestMsgList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        // currPage moves ahead before the request; the callback undoes this if the page is empty
        // or the request fails.
        currPage++;
        requestMsgList();
    }

    private class MsgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return msgList.size();
        }

        @Override
        public Msg getItem(int position) {
            return msgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids shift whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder h;
            // Views are looked up once per inflated row and kept in a Holder tag, so recycled rows
            // skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(getItemLayout(), parent, false);
                h = new Holder();
                h.titleTv = (TextView) convertView.findViewById(R.id.item_system_msg_title);
                h.contentTv = (TextView) convertView.findViewById(R.id.item_system_msg_content);
                h.timeTv = (TextView) convertView.findViewById(R.id.item_system_msg_time);
                h.redTv = (TextView) convertView.findViewById(R.id.item_system_msg_red);
                h.iconIv = (ImageView) convertView.findViewById(R.id.item_back_msg_icon_iv);
                convertView.setTag(h);
            } else {
                h = (Holder) convertView.getTag();
            }
            Msg msg = getItem(position);
            h.titleTv.setText(msg.title);
            h.contentTv.setText(msg.content);
            // A time of 0 or less leaves the field blank rather than showing an interval.
            h.timeTv.setText(msg.time > 0 ? TimeUtils.getInterval(msg.time) : "");
            // Only status 0 shows the red dot.
            h.redTv.setVisibility(msg.status == 0 ? View.VISIBLE : View.GONE);
            // Only receipt rows have an icon: the sender's avatar.
            if (h.iconIv != null) {
                // With no avatar, the default image is set explicitly, which also replaces a
                // previous row's avatar on a recycled view.
                if (BaseActivity.isNotNull(msg.avatar)) {
                    x.image().bind(h.iconIv, msg.avatar, ImageUtils.getImageOptions(2));
                } else {
                    h.iconIv.setImageResource(R.mipmap.ic_default_avatar);
                }
            }
            return convertView;
        }
    }

    /**
     * Per-row view cache; iconIv is null when the row layout has no item_back_msg_icon_iv.
     */
    private static class Holder {
        TextView titleTv, contentTv, timeTv, redTv;
        ImageView iconIv;
    }
}
