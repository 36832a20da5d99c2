/*
 * Shows a paged list of messages of one type, 1 or 4, with the type taken from the launching
 * intent. Pull-down reloads page 1 and pull-up appends the next page. initView reads the type
 * before initTitle uses it to pick the title and the mark-all action, and initData fetches the
 * first page. requestMsgList merges each server page into msgList, guided by the shared currPage
 * and isRefresh fields, and adapterData pushes the list to the adapter. Tapping a row opens a
 * detail screen or a web page, and for a row not at status 1 it also marks that message read and
 * reloads page 1.
 */
package com.lordemex.channel.activity.message;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.bean.entity.Msg;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.http.api.MessageApi;
import com.lordemex.channel.utils.TimeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    /**
     * Intent extra holding the message type; when the extra is missing, currMsgType stays at 1.
     */
    public static final String EXTRA_MSG_TYPE = "EXTRA_MSG_TYPE";
    private PullToRefreshListView listView;
    /**
     * True when the pending request is a page-1 reload, so its result replaces the list instead of
     * being appended.
     */
    private boolean isRefresh = false;
    /**
     * Page sent with the next request. Pull-up increments it first, and requestMsgList rolls it
     * back when that page is empty or fails.
     */
    private int currPage = 1;
    private DefaultView defaultView;
    private BaseTitle baseTitle;
    private TextView rightTv;
    private List<Msg> msgList = new ArrayList<>();
    private MAdapter listAdapter;
    /**
     * Message type sent to the server and used to choose the title and the tap target; only 1 and
     * 4 get a title and click actions.
     */
    private int currMsgType = 1;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_system_msg_lsit);
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // BOTH enables pull-down for reloading and pull-up for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        defaultView = (DefaultView) findViewById(R.id.default_view);
        baseTitle = (BaseTitle) findViewById(R.id.title);
        if (getIntent().hasExtra(EXTRA_MSG_TYPE)) {
            // An extra that is present but not an int yields the default 0, which matches neither
            // switch case.
            currMsgType = getIntent().getIntExtra(EXTRA_MSG_TYPE, 0);
        }
        // The shared layout includes a send bar, which this screen hides.
        findViewById(R.id.team_msg_send_layout).setVisibility(View.GONE);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        rightTv = baseTitle.getRightText();
        rightTv.setText("全部已读");
        rightTv.setTextColor(Color.parseColor("#999999"));
        // For any other type the right text gets no click listener and the title is not set here.
        switch (currMsgType) {
            case 1:
                setTitleContent("系统消息");
                rightTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        readAllMsg(1);
                    }
                });
                break;
            case 4:
                setTitleContent("保单提醒");
                rightTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        readAllMsg(4);
                    }
                });
                break;
        }
    }

    private void readAllMsg(int messageType) {
        // Sends id 0L together with the type. On success the list is reloaded from page 1, so
        // read_status and the row dots come back from the server.
        MessageApi.read(0L, messageType, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                onPullDownToRefresh(listView);
            }
        });
    }


    @Override
    protected void initData() {
        super.initData();
        requestMsgList();
    }

    /**
     * Fetches page currPage of currMsgType. read_status "yes" greys out and disables the right
     * text, "no" turns it blue and enables it, and other values leave it as it was. A non-empty
     * page replaces msgList on refresh or is appended otherwise. An empty page 1 shows the empty
     * view and an empty list. An empty later page shows a toast and undoes the increment: pulling
     * up from page 3 to 4 and getting nothing leaves currPage at 3.
     */
    private void requestMsgList() {
        MessageApi.msgList(currPage, currMsgType, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                listView.onRefreshComplete();
                Msg msg = (Msg) result;
                UIUtils.dismissLoadingDialog();
                if (msg != null) {
                    if (msg.read_status.equals("yes")) {
                        //全部已读
                        rightTv.setTextColor(Color.parseColor("#999999"));
                        rightTv.setEnabled(false);
                    } else if (msg.read_status.equals("no")) {
                        rightTv.setTextColor(Color.parseColor("#528FEB"));
                        rightTv.setEnabled(true);
                    }
                    if (msg.list.size() > 0) {
                        defaultView.setVisibility(View.GONE);
                        // On refresh the server's list object becomes msgList itself, so later
                        // appends go into that object.
                        if (isRefresh) {
                            if (msgList != null) {
                                msgList.clear();
                            }
                            msgList = msg.list;
                        } else {
                            msgList.addAll(msg.list);
                        }
                        adapterData();
                    } else if (currPage == 1) {
                        defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
                        if (msgList != null) {
                            msgList.clear();
                        }
                        msgList = msg.list;
                        adapterData();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        currPage--;
                    }
                }
            }

            @Override
            public void onFail(int code, String err) {
                super.onFail(code, err);
                listView.onRefreshComplete();
                // Only a pull-up advanced the page, so only that case is rolled back; a failed
                // refresh keeps currPage at 1.
                if (!isRefresh && currPage > 1) {
                    currPage--;
                }
            }
        });
    }


    /**
     * The adapter reads msgList on every call, so reassigning msgList needs only a notify, not a
     * new adapter.
     */
    private void adapterData() {
        if (listAdapter == null) {
            listAdapter = new MAdapter();
            listView.setAdapter(listAdapter);
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts header rows of the inner ListView, so they are subtracted to get the
        // msgList index. The bound check ignores taps past the last message.
        int index = position - listView.getRefreshableView().getHeaderViewsCount();
        if (index < msgList.size()) {
            switch (currMsgType) {
                case 1:
                    startActivity(new Intent(SystemMsgListAct.this, SystemMsgDetailAct.class).putExtra("EXTRA_MSG_ID",
                            msgList.get(index).id));
                    break;
                case 4:
                    startActivity(new Intent(SystemMsgListAct.this, H5Act.class).putExtra("url", msgList.get(index).url));
                    break;
            }
            // Any status other than 1 sends a read request, while the row dot is shown only for
            // status 0.
            if (msgList.get(index).status != 1) {
                readMsg(msgList.get(index).id, index);
            }
        }
    }

    /**
     * Marks one message read, passing type 0. On success the local row is set to status 1 and
     * redrawn at once, then page 1 is reloaded, and RESULT_OK is set as this activity's result.
     * The captured position indexes msgList as it stands when the callback runs.
     */
    private void readMsg(long msgId, final int position) {
        MessageApi.read(msgId, 0, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                msgList.get(position).status = 1;
                adapterData();
                onPullDownToRefresh(listView);
                setResult(RESULT_OK);
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        currPage = 1;
        requestMsgList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        currPage++;
        requestMsgList();
    }

    class MAdapter extends BaseAdapter {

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
            // Row ids are simply list positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(SystemMsgListAct.this).inflate(R.layout.item_system_list_view, null);
                viewHolder = new ViewHolder();
                viewHolder.titleTv = (TextView) convertView.findViewById(R.id.item_system_msg_title);
                viewHolder.contextTv = (TextView) convertView.findViewById(R.id.item_system_msg_content);
                viewHolder.timeTv = (TextView) convertView.findViewById(R.id.item_system_msg_time);
                viewHolder.readTv = (TextView) convertView.findViewById(R.id.item_system_msg_red);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Msg msg = getItem(position);

            viewHolder.titleTv.setText(msg.title);
            viewHolder.contextTv.setText(msg.content);
            viewHolder.timeTv.setText(TimeUtils.getInterval(msg.time));
            // The unread marker is visible only for status 0.
            if(msg.status == 0) {
                viewHolder.readTv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.readTv.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView titleTv;
            TextView contextTv;
            TextView timeTv;
            TextView readTv;
        }
    }
}
