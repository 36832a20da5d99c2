/*
 * Shows a paged list of in-settlement amounts, each row being a money value in yuan and a day,
 * under a header total that arrives in the SETTLEMENT_TOTAL extra. Pulling down reloads page 1 and
 * replaces listData; pulling up requests the next page and appends it. requestAccountMoney keeps
 * currPage in step with what was actually loaded by stepping it back when a later page comes back
 * empty or fails. initAdapter creates the adapter once and afterwards only notifies it, and the
 * adapter reads the listData field on each call, so it follows whichever list the field points to.
 */
package com.lordemex.channel.activity.mine.wallet;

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
import com.lordemex.channel.bean.entity.AccountLog;
import com.lordemex.channel.bean.entity.AccountMoney;
import com.lordemex.channel.http.api.PriceApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/*
结算中*/
public class SettlementAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private DefaultView defaultView;
    private MAdapter adapter;
    private PullToRefreshListView listView;
    private List<AccountLog> logs = new ArrayList<>();
    private TextView settlementMoneyTv;
    /**
     * Intent extra key for the header total; it is read as a String.
     */
    public static final String SETTLEMENT_TOTAL = "SETTLEMENT_TOTAL";


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_settlement);
        listView = (PullToRefreshListView) findViewById(R.id.act_wallet_month_balance_lv);
        // BOTH turns on pull-down and pull-up, which call onPullDownToRefresh and
        // onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        settlementMoneyTv = (TextView) findViewById(R.id.act_wallet_month_balance_money_tv);
        defaultView = (DefaultView) findViewById(R.id.act_wallet_default_view);
        // The shared wallet layout is adapted here: its bottom bar is hidden and its labels are
        // set for settlement.
        findViewById(R.id.act_wallet_bottom_layout).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.act_wallet_type_name_tv)).setText("结算明细");
        ((TextView) findViewById(R.id.view_wallet_yuer_tv)).setText("结算中(元)");
        findViewById(R.id.wallect_month_qurey_icon).setOnClickListener(this);
    }


    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("结算中");
    }

    @Override
    protected void initData() {
        super.initData();
        // When the extra is missing or is not a String, the header keeps the text from the layout.
        if (getIntent().hasExtra(SETTLEMENT_TOTAL)) {
            String title = getIntent().getStringExtra(SETTLEMENT_TOTAL);
            if (title != null) {
                settlementMoneyTv.setText(title);
            }
        }

        requestAccountMoney();
    }

    /**
     * currPage and isRefresh are set by the pull handlers before each call; on the first call from
     * initData they are page 1 and false, so a first non-empty result is appended to the empty
     * starting list.
     */
    private void requestAccountMoney() {
        PriceApi.settlement(currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                List<AccountMoney> money = (List<AccountMoney>) obj;
                if (money.size() > 0) {
                    // On refresh the old list is cleared and the field then points at the response
                    // list, so later pages are appended to that list.
                    if (isRefresh) {
                        if (listData != null) {
                            listData.clear();
                        }
                        listData = money;
                    } else {
                        listData.addAll(money);
                    }
                    defaultView.setVisibility(View.GONE);
                    initAdapter();
                } else {
                    // An empty page 1 means there is no data: the empty view shows and the list is
                    // emptied. An empty later page, e.g. page 3, shows a toast and steps currPage
                    // back to 2, so the next pull-up asks for page 3 again.
                    if (currPage == 1) {
                        defaultView.showView(DefaultView.DEFAULT_NULL_DATA_NULL_IMAGE);
                        if (listData != null) {
                            listData.clear();
                        }
                        listData = money;
                        initAdapter();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        currPage--;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                // Only a failed load-more undoes its page step; a refresh stays at page 1.
                if (!isRefresh && currPage > 1) {
                    currPage--;
                }
            }
        });
    }

    /**
     * Replaces logs with the response, shows the empty view when it has no entries, then refreshes
     * the adapter.
     */
    private void requestLogList() {
        PriceApi.settlementList(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                logs = (List<AccountLog>) obj;
                if (logs.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                } else {
                    defaultView.setVisibility(View.VISIBLE);
                }
                initAdapter();
            }
        });
    }

    /**
     * Backs MAdapter; responses may replace the whole list object, not just its contents.
     */
    private List<AccountMoney> listData = new ArrayList<>();

    private void initAdapter() {
        if (adapter == null) {
            adapter = new MAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Set by the pull handlers; requestAccountMoney reads it to choose between replacing and
     * appending.
     */
    private boolean isRefresh = false;
    private int currPage = 1;

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        currPage = 1;
        requestAccountMoney();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        // The page is advanced before the request and rolled back in requestAccountMoney if that
        // page is empty or the request fails.
        currPage++;
        requestAccountMoney();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wallect_month_qurey_icon) {
            // Explains the three settlement states in a dialog with one confirm button.
            UIUtils.alert(SettlementAct.this, "结算中说明", "结算中\n推广费/推荐费/平台补贴在结算过程中\n结算到账 \n推广费/推荐费/平台补贴已到账\n" +
                            " 结算失败\n" +
                            " 推广费/推荐费/平台补贴未到账 ", "我知道了",
                    null, null, null);
        }
    }

    class MAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public AccountMoney getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                // Each row is inflated once and reused through the ViewHolder tag; only the text
                // is rebound for each position.
                convertView = LayoutInflater.from(SettlementAct.this).inflate(R.layout.item_settlement_view, null);
                viewHolder = new ViewHolder();
                viewHolder.moneyTv = (TextView) convertView.findViewById(R.id.item_settlement_view_price_tv);
                viewHolder.dayTv = (TextView) convertView.findViewById(R.id.item_settlement_view_day_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            AccountMoney accountLog = getItem(position);
            // The money value is joined to the 元 suffix as is, with no decimal formatting.
            viewHolder.moneyTv.setText(accountLog.money+"元");
            viewHolder.dayTv.setText(accountLog.day);
            return convertView;
        }

        class ViewHolder {
            TextView moneyTv;
            TextView dayTv;
        }
    }
}
