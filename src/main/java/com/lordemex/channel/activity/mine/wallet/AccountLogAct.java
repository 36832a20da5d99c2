/*
 * Shows a paged, pull-to-refresh list of account log entries fetched with PriceApi.moneyLog, and
 * opens a detail screen for the tapped entry. initData loads page 1. Pull-down sets page back to 1
 * and raises isR so the response replaces the list. Pull-up advances page so the response is
 * appended. The single callback ends the refresh animation, creates the adapter on the first data
 * and only notifies it afterwards, and rolls page back when a later page is empty or a load-more
 * fails. The adapter reads the shared accountLogs field on every call, so each change to that list
 * is followed by initAdapter.
 */
package com.lordemex.channel.activity.mine.wallet;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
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

public class AccountLogAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    private List<AccountLog> accountLogs = new ArrayList<>();
    private PullToRefreshListView listView;
    private AccountLogAdapter adapter;
    private TextView noDataTv;

    /**
     * One-based page number sent to moneyLog. Pull-up raises it before the request, and the
     * callback lowers it again when that page yields nothing.
     */
    private int page = 1;
    /**
     * True while the pending request came from pull-down, so its result replaces the list instead
     * of being appended.
     */
    private boolean isR = false;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_account_log);
        listView = (PullToRefreshListView) findViewById(R.id.act_account_log_lv);
        // BOTH enables the pull-down callback (refresh) and the pull-up callback (next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(this);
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
     * The adapter is created and attached only on the first result. Later results just notify it,
     * which is enough even after accountLogs is reassigned, because the adapter reads the field
     * each time.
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
                // Called first on every success path, so the refresh header or footer stops
                // spinning even when the page is empty.
                listView.onRefreshComplete();
                List<AccountLog> list = (List<AccountLog>) obj;
                if (list.size() > 0) {
                    noDataTv.setVisibility(View.GONE);
                    // On a refresh, the old entries are cleared and the field then points at the
                    // response list, so only page 1 is shown.
                    if (isR) {
                        accountLogs.clear();
                        accountLogs = list;
                    } else {
                        accountLogs.addAll(list);
                    }
                    initAdapter();
                } else {
                    // An empty page 1 shows the no-data view. An empty later page undoes the
                    // increment: if page 3 is empty, page returns to 2, so the next pull-up asks
                    // for 3 again.
                    if (page == 1) {
                        noDataTv.setVisibility(View.VISIBLE);
                    } else {
                        UIUtils.toastShort("无更多数据");
                        page--;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                // Only a failed load-more is rolled back, because a refresh already sits at page
                // 1.
                if (!isR && page > 1) {
                    page--;
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
        isR = true;
        page = 1;
        requestAccountLog();
    }

    @Override
    public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
        isR = false;
        page++;
        requestAccountLog();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The refreshable ListView counts its header views in position, so they are subtracted to
        // get the list index. With one header, position 1 maps to accountLogs index 0.
        int p = position - listView.getRefreshableView().getHeaderViewsCount();
        // Taps on headers, footers or positions past the data give an index outside the list and
        // are ignored.
        if (accountLogs.size() > p && p >= 0) {
            // The extra key matches AccountLogDetailAct.EXTRA_ACCOUNT_LOG, which the detail screen
            // reads back.
            startActivity(new Intent(AccountLogAct.this, AccountLogDetailAct.class).putExtra("EXTRA_ACCOUNT_LOG", adapter.getItem(p)));
        }
    }

    /**
     * Row adapter over the outer accountLogs list. Item ids are simply positions.
     */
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

        /**
         * Caches the four row views in the row's tag, so recycled rows skip the findViewById
         * lookups.
         */
        class Holder {
            TextView titleTv, timeTv, moneyTv, lastMoneyTv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A null convertView means no recycled row is available, so a row is inflated and its
            // holder is stored. Otherwise the stored holder is reused.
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
            // create_at is turned into a full date-time string through TimeUtils.
            holder.timeTv.setText(TimeUtils.getDateToString(accountLog.create_at, "yyyy-MM-dd HH:mm:ss"));
            holder.lastMoneyTv.setText(accountLog.last_money);
            return convertView;
        }
    }
}
