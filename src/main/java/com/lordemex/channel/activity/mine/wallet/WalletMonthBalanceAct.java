/*
 * Shows accumulated premiums as an expandable list: each group is a month with its title and
 * premium total, and its children are single entries with a goods name, an inviname text, a price
 * and an avatar. Pulling down is the only refresh gesture, and it reloads everything through
 * PriceApi.monthIncome; page stays at 1 because nothing in this class changes it. A success with
 * entries sets the header total and replaces listData, while a null or empty response shows the
 * empty view. All amounts are formatted with two decimals by the shared DecimalFormat.
 */
package com.lordemex.channel.activity.mine.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.bean.entity.MonthIncome;
import com.lordemex.channel.http.api.PriceApi;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/*保费*/
public class WalletMonthBalanceAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private DefaultView defaultView;
    private MyAdapter myAdapter;
    private PullToRefreshExpandableListView listView;
    private List<MonthIncome> listData = new ArrayList<>();
    private int page = 1;
    private TextView balanceTv;
    /**
     * The #0.00 pattern keeps at least one integer digit and exactly two decimals; 1234.5 becomes
     * 1234.50 and 0.456 becomes 0.46.
     */
    private DecimalFormat df = new DecimalFormat("#0.00");

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_wallect_month_balance);
        listView = (PullToRefreshExpandableListView) findViewById(R.id.act_wallet_month_balance_lv);
        // PULL_FROM_START allows only pull-down, so the list drives onPullDownToRefresh alone.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        balanceTv = (TextView) findViewById(R.id.act_wallet_month_balance_money_tv);
        findViewById(R.id.act_wallet_balance_withdraw_tv).setOnClickListener(this);
        defaultView = (DefaultView) findViewById(R.id.act_wallet_default_view);
        findViewById(R.id.wallect_month_qurey_icon).setOnClickListener(this);
        // This screen hides the type name label from the shared layout.
        findViewById(R.id.act_wallet_type_name_tv).setVisibility(View.GONE);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("保费");
        registerTitleBack();
    }

    @Override
    protected void initData() {
        super.initData();
        requestAccountLog();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.wallect_month_qurey_icon) {
            UIUtils.alert(WalletMonthBalanceAct.this, "累计保费说明", "累计保费即累计完成的保费。",
                    "我知道了", null, null, null);
        }
    }

    private void requestAccountLog() {
        PriceApi.monthIncome(page, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                MonthIncome monthIncome = (MonthIncome) obj;
                // A null response and an empty premium_list both lead to the empty view; then
                // listData and the header total keep whatever an earlier load set.
                if (monthIncome!=null&&monthIncome.premium_list.size()>0) {
                    balanceTv.setText(String.valueOf(df.format(monthIncome.all_premium)));
                    if (monthIncome.premium_list.size() > 0) {
                        defaultView.setVisibility(View.GONE);
                        listData = monthIncome.premium_list;
                    }
                } else {
                    defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
                }
                // Runs on every success, so the adapter is created on the first response even when
                // it has no rows.
                initAdapter();
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
            }
        });
    }

    private void initAdapter() {
        if (myAdapter == null) {
            myAdapter = new MyAdapter();
            listView.setAdapter(myAdapter);
        } else {
            myAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        requestAccountLog();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public class MyAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return listData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A group's child count is the size of that group's own list field.
            return listData.get(groupPosition).list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return listData.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return listData.get(groupPosition).list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group and child ids are just positions, which matches hasStableIds returning false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(WalletMonthBalanceAct.this).inflate(R.layout.item_onemonth_piece_view, null);
                holder.dateTv = (TextView) convertView.findViewById(R.id.piece_date_tv);
                holder.totalPremiumTv = (TextView) convertView.findViewById(R.id.piece_total_number_tv);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            MonthIncome income = listData.get(groupPosition);
            holder.dateTv.setText(income.title);
            holder.totalPremiumTv.setText(df.format(income.premium) + "元");
            // The selected state of the total follows isExpanded in both directions on every bind,
            // so a recycled view never keeps another group's state.
            if (isExpanded) {
                holder.totalPremiumTv.setSelected(true);
            } else {
                holder.totalPremiumTv.setSelected(false);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(WalletMonthBalanceAct.this).inflate(R.layout.item_account_log01, null);
                holder = new Holder();
                holder.titleTv = (TextView) convertView.findViewById(R.id.item_account_log_title_tv);
                holder.moneyTv = (TextView) convertView.findViewById(R.id.item_account_log_money_tv);
                holder.nameTv = (TextView) convertView.findViewById(R.id.item_account_log_time_tv);
                holder.portraitIv = (ImageView) convertView.findViewById(R.id.item_account_head_portrait_tv);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // A child entry comes from the list inside its group, not from listData itself.
            MonthIncome accountMonth = listData.get(groupPosition).list.get(childPosition);
            holder.titleTv.setText(accountMonth.goods_name);
            holder.nameTv.setText(accountMonth.inviname);
            holder.moneyTv.setText(df.format(accountMonth.goods_price) + "元");

            // Corners are rounded with a radius of 12dp converted to pixels, and the image is
            // cropped; the default avatar is shown while loading and when loading fails.
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setRadius(SizeUtils.dip2px(12.0F))
                    .setCrop(true)
                    .setLoadingDrawableId(R.mipmap.ic_default_avatar)
                    .setFailureDrawableId(R.mipmap.ic_default_avatar)
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .build();
            // A null or empty img skips the image request and shows the default avatar.
            if (accountMonth.img != null && accountMonth.img.length() > 0) {
                x.image().bind(holder.portraitIv, accountMonth.img, imageOptions);
            } else {
                holder.portraitIv.setImageResource(R.mipmap.ic_default_avatar);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning false makes child rows not selectable.
            return false;
        }
    }

    /**
     * One holder type serves both row kinds: group views fill dateTv and totalPremiumTv, child
     * views fill titleTv, moneyTv, nameTv and portraitIv, and the other fields stay null.
     */
    class Holder {
        public TextView nameTv, totalPremiumTv, dateTv;
        public TextView titleTv, moneyTv;
        public ImageView portraitIv;
    }
}
