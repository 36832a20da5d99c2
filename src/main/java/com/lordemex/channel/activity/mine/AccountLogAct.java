/*
 * Shows a paged list of account money log entries fetched from PriceApi.moneyLog. initData loads
 * page 1. Pulling down resets to page 1 and replaces the list, while pulling up advances the page
 * and appends. Both gestures share the page and isR fields, which the single callback in
 * requestAccountLog reads to choose replace or append and to roll the page back. The inner adapter
 * renders the shared accountLogs list, so every data change reaches the screen through
 * initAdapter.
 */
package com.lordemex.channel.activity.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.bean.entity.AccountLog;
import com.lordemex.channel.http.api.PriceApi;
import com.lordemex.channel.utils.TimeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:账目收支明细
 */
public class AccountLogAct extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView listView;
    private AccountLogAdapter adapter;
    /**
     * Backing list for the adapter. The adapter reads it through this outer field on every call,
     * so replacing the reference on refresh is picked up by getCount and getItem.
     */
    private List<AccountLog> accountLogs = new ArrayList<AccountLog>();
    private TextView noDataTv;
    /**
     * 1-based number of the last requested page. It is decremented again when a load-more request
     * returns nothing or fails, so the next pull-up asks for the same page.
     */
    private int page = 1;
    /**
     * True while the current request came from a pull-down refresh, so the result replaces the
     * list instead of being appended.
     */
    private boolean isR = false;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_account_log);
        listView = (PullToRefreshListView) findViewById(R.id.act_account_log_lv);
        // BOTH enables pull-down refresh and pull-up load-more, which arrive in
        // onPullDownToRefresh and onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        noDataTv = (TextView) findViewById(R.id.act_account_log_no_data_tv);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("收支明细");
    }

    @Override
    protected void initData() {
        super.initData();
        requestAccountLog();
    }

    /**
     * Creates and attaches the adapter on the first non-empty result. Later calls only notify it,
     * since the adapter reads accountLogs directly.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new AccountLogAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void requestAccountLog() {
        PriceApi.moneyLog(page, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                List<AccountLog> list = (List<AccountLog>) obj;
                if (list.size() > 0) {
                    noDataTv.setVisibility(View.GONE);
                    if (isR) {
                        accountLogs.clear();
                        accountLogs = list;
                    } else {
                        accountLogs.addAll(list);
                    }
                    initAdapter();
                } else {
                    // An empty page 1 means there are no entries, so the empty-state text is
                    // shown. An empty later page means the end was passed: page 4 coming back
                    // empty after pulling up from 3 shows a toast and steps back to 3.
                    if (page == 1) {
                        noDataTv.setVisibility(View.VISIBLE);
                    } else {
                        UIUtils.toastShort("无更多");
                        page--;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                // A failed refresh leaves page at 1, and a failed load-more undoes the increment
                // made in onPullUpToRefresh.
                if (!isR && page > 1) {
                    page--;
                }
            }
        });
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isR = true;
        page = 1;
        requestAccountLog();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isR = false;
        page++;
        requestAccountLog();
    }

    class AccountLogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return accountLogs.size();
        }

        @Override
        public AccountLog getItem(int position) {
            return accountLogs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Inflates a row only when no recycled view is offered. Otherwise the Holder stored in
            // the view's tag supplies the child views without further lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(AccountLogAct.this).inflate(R.layout.item_account_log, null);
                holder = new Holder();
                holder.titleTv = (TextView) convertView.findViewById(R.id.item_account_log_title_tv);
                holder.moneyTv = (TextView) convertView.findViewById(R.id.item_account_log_money_tv);
                holder.timeTv = (TextView) convertView.findViewById(R.id.item_account_log_time_tv);
                holder.lastMoneyTv = (TextView) convertView.findViewById(R.id.item_account_log_last_money_tv);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            AccountLog accountLog = getItem(position);
            holder.titleTv.setText(accountLog.remark);
            holder.moneyTv.setText(accountLog.money);
            holder.timeTv.setText(TimeUtils.getDateToString(accountLog.create_at, "yyyy-MM-dd HH:mm:ss"));
            holder.lastMoneyTv.setText(accountLog.last_money);
            return convertView;
        }

        class Holder {
            TextView titleTv, moneyTv, timeTv, lastMoneyTv;
        }

    }

}
