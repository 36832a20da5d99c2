/*
 * Lists withdrawal records page by page in a pull-to-refresh list, with the caller's total
 * withdrawn amount shown above. The pull handlers set page and isRefresh before calling
 * requestWithdrawList. Its callback uses both to either replace or extend withdraw, the list
 * WithdrawListAdapter reads on every call. An empty first page shows defaultView. An empty later
 * page, or a failure, steps page back so the next pull-up asks for the same page again.
 */
package com.lordemex.channel.activity.mine.wallet;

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
import com.lordemex.channel.bean.entity.AccountMoney;
import com.lordemex.channel.http.api.PriceApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现列表页
 */
public class WithdrawListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,AdapterView.OnItemClickListener{
    /**
     * Extra key for the total; WalletWithdrawAct puts moneyHasWithdrawals under this same string.
     */
    public static final String WITHDEAW_TOTAL="WITHDEAW_TOTAL";

    private WithdrawListAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * Rows shown by the adapter. requestWithdrawList may replace this reference with the response
     * list, and the adapter picks that up because it reads the field.
     */
    private List<AccountMoney> withdraw=new ArrayList<>();
    /**
     * 1-based number of the page last requested.
     */
    private int page=1;
    /**
     * True after a pull-down, so the reply replaces the list; false, the start value, appends. The
     * first load appends to an empty list, which has the same effect as replacing it.
     */
    private boolean isRefresh;
    private DefaultView defaultView;
    private TextView total;
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_withdraw_list);
        listView= (PullToRefreshListView) findViewById(R.id.act_withdraw_list_lv);
        // BOTH enables pull-down refresh and pull-up load-more, handled by onPullDownToRefresh and
        // onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        defaultView= (DefaultView) findViewById(R.id.act_withdraw_default_view);
        // The empty-data view stays shown until a non-empty page arrives.
        defaultView.showView(DefaultView.DEFAULT_NULL_DATA_NULL_IMAGE);
        total= (TextView) findViewById(R.id.act_wallet_month_balance_money_tv);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("提现记录");

    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(WITHDEAW_TOTAL)){
            String ti = getIntent().getStringExtra(WITHDEAW_TOTAL);
            // Only a non-null value replaces the total view's layout text.
            if (ti!=null){
                total.setText(ti);
            }
        }
        requestWithdrawList();
    }

    private void requestWithdrawList() {
        PriceApi.draw(page, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Stops the refresh indicator; the failure path does the same.
                listView.onRefreshComplete();
                List<AccountMoney> accountMoney = (List<AccountMoney>) obj;
                // A non-empty page replaces the list on refresh and is appended otherwise. An
                // empty page 1 empties the list and shows the empty view. An empty later page
                // shows a toast and steps page back, e.g. an empty page 3 leaves page at 2, so the
                // next pull-up asks for 3 again.
                if(accountMoney.size()>0) {
                    if(isRefresh){
                        if(withdraw!=null)
                            withdraw.clear();
                        withdraw=accountMoney;
                    }else{
                        withdraw.addAll(accountMoney);
                    }
                    defaultView.setVisibility(View.GONE);
                    initAdapter();
                }else{
                    if(page==1){
                        defaultView.setVisibility(View.VISIBLE);
                        if(withdraw!=null)
                            withdraw.clear();
                        withdraw=accountMoney;
                        initAdapter();
                    }else{
                        UIUtils.toastShort("无更多数据");
                        page--;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                // Undoes the increment made by onPullUpToRefresh, so a failed page is retried;
                // page never drops below 1 here.
                if(page>1){
                    page--;
                }
            }
        });
    }

    private void initAdapter() {
        if (adapter == null) {
            adapter = new WithdrawListAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    class WithdrawListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return withdraw.size();
        }
        @Override
        public AccountMoney getItem(int position) {
            return withdraw.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if(convertView==null){
                holder=new Holder();
                convertView= LayoutInflater.from(WithdrawListAct.this).inflate(R.layout.item_withdraw_view,null);
                holder.moneyTv= (TextView) convertView.findViewById(R.id.item_withdraw_money_tv);
                holder.titleTv= (TextView) convertView.findViewById(R.id.item_withdraw_title_tv);
                holder.timeTv= (TextView) convertView.findViewById(R.id.item_withdraw_time_tv);
                holder.labelTv= (TextView) convertView.findViewById(R.id.item_withdraw_user_label_tv);
                holder.picTv= (TextView) convertView.findViewById(R.id.item_poundage_money_tv);
                convertView.setTag(holder);
            }else{
                holder= (Holder) convertView.getTag();
            }
            AccountMoney withdraws=getItem(position);
            // Status "1" shows as processing in blue; "2" and "3" show as success and failure in
            // grey.
            if (withdraws.status.equals("1")){
                holder.moneyTv.setText("处理中");
                holder.moneyTv.setTextColor(Color.parseColor("#528FEB"));
            }
            else if (withdraws.status.equals("2")){
                holder.moneyTv.setText("交易成功");
                holder.moneyTv.setTextColor(Color.parseColor("#666666"));
            }
            else if (withdraws.status.equals("3")){
                holder.moneyTv.setText("交易失败");
                holder.moneyTv.setTextColor(Color.parseColor("#666666"));
            }
            holder.titleTv.setText(withdraws.money+ "元");
            holder.timeTv.setText(withdraws.create_at);
            holder.picTv.setText(String.valueOf(withdraws.counter_fee)+"元");
            // The label view is always hidden in this list.
            holder.labelTv.setVisibility(View.GONE);
            return convertView;
        }
    }
    /**
     * Cached row views, stored in each row's tag by getView.
     */
    public  class Holder{
        TextView moneyTv;
        TextView titleTv;
        TextView timeTv;
        TextView labelTv;
        TextView picTv;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        // Resets to the first page and marks a refresh, so the reply replaces the list.
        page=1;
        isRefresh=true;
        requestWithdrawList();
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Advances the page before the request; requestWithdrawList undoes this on an empty reply
        // or a failure.
        page++;
        isRefresh=false;
        requestWithdrawList();
    }
}
