/*
 * Shows team notices, message type 5, as a chat-style list. Each fetched page is sorted oldest
 * first and inserted at the top, and pulling down from the top loads the next older page. Opening
 * the screen requests page 1 and sends a read-all for type 5. Users whose org_flag is not 1 get a
 * send bar; sending posts a notice through InsApi and reloads page 1 scrolled to the bottom. The
 * fields currPage, isScroll and loadLong, shared by the request callback and adapterData, decide
 * which page is fetched and where the list scrolls after each load.
 */
package com.lordemex.channel.activity.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Msg;
import com.lordemex.channel.http.api.InsApi;
import com.lordemex.channel.http.api.MessageApi;
import com.lordemex.channel.utils.TimeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TeamMsgListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,
        AdapterView.OnItemClickListener {

    private PullToRefreshListView listView;
    /**
     * True to jump to the newest, last row after a load. False keeps the view at the boundary of
     * the older page just inserted.
     */
    private boolean isScroll = true;
    /**
     * Page of type-5 messages last requested. A pull-down increments it, and the callback rolls it
     * back on an empty or failed page.
     */
    private int currPage = 1;
    private DefaultView defaultView;
    private List<Msg> msgList = new ArrayList<>();
    private MAdapter listAdapter;
    private RelativeLayout sendLayout;
    private EditText sendMsg;
    /**
     * Size of the last non-empty page, used as the scroll target after an older page is prepended.
     * For example, a 20-row page selects row 20, the first of the messages that were already
     * shown.
     */
    private int loadLong;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_system_msg_lsit);
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // Only pull-down is enabled, and here it loads older messages rather than reloading.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        defaultView = (DefaultView) findViewById(R.id.default_view);
        // The send click is handled by this activity's own onClick override.
        findViewById(R.id.send_msg_tv).setOnClickListener(this);
        sendMsg = (EditText) findViewById(R.id.view_send_et);
        sendLayout = (RelativeLayout) findViewById(R.id.team_msg_send_layout);
        // org_flag 1 on the app-wide user hides the send bar; any other value shows it.
        if (App.getsInstance().getUser_2().org_flag == 1) {
            sendLayout.setVisibility(View.GONE);
        } else {
            sendLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("团队动态");
        registerTitleRightImg(R.mipmap.ic_query_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.alert(TeamMsgListAct.this, "团队公告说明", "团队公告即团队长发布的本团队信息。", "知道了", null, null, null);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        requestMsgList();
        // Sends id 0L with type 5 once when the screen opens; success only sets RESULT_OK.
        readAllMsg(5);
    }

    /**
     * Fetches page currPage of type 5. A non-empty page 1 first clears msgList. Each non-empty
     * page is sorted ascending by time and inserted at index 0, so older pages stack above newer
     * ones: page 2 rows sit before page 1 rows. An empty page 1 shows the empty view, and an empty
     * later page shows a toast and steps currPage back.
     */
    private void requestMsgList() {
        MessageApi.msgList(currPage, 5, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                listView.onRefreshComplete();
                Msg msg = (Msg) result;
                UIUtils.dismissLoadingDialog();
                if (msg.list.size() > 0) {
                    if (currPage == 1) {
                        msgList.clear();
                    }
                    loadLong = msg.list.size();
                    sort(msg.list);
                    defaultView.setVisibility(View.GONE);
                    msgList.addAll(0, msg.list);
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

            @Override
            public void onFail(int code, String err) {
                super.onFail(code, err);
                listView.onRefreshComplete();
                if (currPage > 1) {
                    currPage--;
                }
            }
        });
    }

    /**
     * Sorts the page in place, oldest first. Collections.sort is stable, so messages with equal
     * times keep their server order, and comparing with < and > avoids casting a long difference
     * to int.
     */
    private void sort(List<Msg> list) {
        Collections.sort(list, new Comparator<Msg>() {
            @Override
            public int compare(Msg lhs, Msg rhs) {
                return lhs.time > rhs.time ? 1 : lhs.time < rhs.time ? -1 : 0;
            }
        });
    }

    private void readAllMsg(int messageType) {
        MessageApi.read(0L, messageType, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                setResult(RESULT_OK);
            }
        });
    }


    private void adapterData() {
        if (listAdapter == null) {
            listAdapter = new MAdapter();
            listView.setAdapter(listAdapter);
        } else {
            listAdapter.notifyDataSetChanged();
        }
        // After a send or the first load, isScroll is true and the list jumps to its end. After a
        // pull-down it is false, and setSelection(loadLong) leaves the newly inserted older rows
        // above the view.
        if (isScroll) {
            listView.getRefreshableView().setSelection(msgList.size());
        } else {
            listView.getRefreshableView().setSelection(loadLong);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - listView.getRefreshableView().getHeaderViewsCount();
        if (index < msgList.size()) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_msg_tv:
                // The text is trimmed, so blank or whitespace-only input stops at a toast and
                // nothing is sent.
                String msg = sendMsg.getText().toString().trim();
                if (TextUtils.isEmpty(msg)) {
                    UIUtils.toastShort("请输入发送内容");
                    return;
                }
                // The keyboard is hidden before the loading dialog appears.
                hideKeyBox();

                UIUtils.showLoadingDialog(TeamMsgListAct.this);
                InsApi.notice(msg, new AsyncCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        UIUtils.dismissLoadingDialog();
                        sendMsg.setText("");
                        // Page 1 is reloaded with isScroll set, so the list ends on the newest
                        // notice.
                        currPage = 1;
                        isScroll = true;
                        requestMsgList();
                    }

                    @Override
                    public void onFail(int code, String err) {
                        super.onFail(code, err);
                        UIUtils.dismissLoadingDialog();
                    }
                });
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down advances to an older page and clears isScroll, so adapterData keeps the
        // position instead of jumping to the bottom.
        isScroll = false;
        currPage++;
        requestMsgList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    private void hideKeyBox() {
        InputMethodManager inputManger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard is hidden whichever field holds
        // focus.
        inputManger.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    class MAdapter extends BaseAdapter {
        /**
         * Compared with each message time in getView to decide whether the full timestamp is
         * written.
         */
        private long beforeTime;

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(TeamMsgListAct.this).inflate(R.layout.item_msg_team, null);
                viewHolder = new ViewHolder();
                viewHolder.timeTv = (TextView) convertView.findViewById(R.id.item_msg_team_time);
                viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_msg_team_title);
                viewHolder.contextTv = (TextView) convertView.findViewById(R.id.item_msg_team_content);
                viewHolder.subTimeTv = (TextView) convertView.findViewById(R.id.item_msg_team_sub_time);
                viewHolder.teamView = (RelativeLayout) convertView.findViewById(R.id.item_msg_team_layout);
                viewHolder.msgTeamLayout = (LinearLayout) convertView.findViewById(R.id.msg_team_layout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Declared final so the withdraw listener below can read and change it.
            final Msg msg = getItem(position);
            viewHolder.nameTv.setText(msg.title);
            viewHolder.contextTv.setText(msg.content);
            // msg.time is in seconds. A time of 0 skips both time labels.
            if (msg.time != 0) {
                long msgTime = msg.time;
                // The full "MM-dd HH:mm" stamp is written only when the message is more than
                // a minute later than beforeTime.
                if (msgTime - 60 > beforeTime) {
                    viewHolder.timeTv.setText(TimeUtils.getDateToString(msgTime, "MM-dd HH:mm"));
                }
                // The short "MM-dd" label is written for every non-zero time.
                viewHolder.subTimeTv.setText(TimeUtils.getDateToString(msgTime, "MM-dd"));
            } else {
                viewHolder.timeTv.setText("");
                viewHolder.subTimeTv.setText("");
            }
            // is_cancel 0 消息 1撤销 2 已撤销
            if (msg.is_cancel == 0) {
                viewHolder.teamView.setVisibility(View.GONE);
                viewHolder.msgTeamLayout.setVisibility(View.VISIBLE);
            } else if (msg.is_cancel == 1) {
                viewHolder.msgTeamLayout.setVisibility(View.VISIBLE);
                viewHolder.teamView.setVisibility(View.VISIBLE);
                // position and msg are captured when the row is bound. On success the row is
                // removed and the list reloaded from page 1. Any failure is shown as the withdraw time having
                // passed, and is_cancel is set to 0 so the control goes away.
                viewHolder.teamView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageApi.cancelNotice(msg.id, new AsyncCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                msgList.remove(position);
                                currPage = 1;
                                requestMsgList();
                                UIUtils.toastShort("撤回成功");
                            }

                            @Override
                            public void onFail(int code, String err) {
                                UIUtils.toastShort("已超过撤回时间");
                                msg.is_cancel = 0;
                                currPage = 1;
                                requestMsgList();
                            }
                        });
                    }
                });
            } else if (msg.is_cancel == 2) {
                // A withdrawn notice hides its content block and the withdraw control, and timeTv
                // shows sub_title in place of a time.
                viewHolder.msgTeamLayout.setVisibility(View.GONE);
                viewHolder.teamView.setVisibility(View.GONE);
                viewHolder.timeTv.setText(msg.sub_title);
            }


            return convertView;
        }

        class ViewHolder {
            TextView timeTv;
            ImageView redIv;
            TextView nameTv;
            TextView contextTv;
            TextView subTimeTv;
            RelativeLayout teamView;
            LinearLayout msgTeamLayout;
        }
    }
}
