/*
 * Shows accumulated promotion income in a pull-to-refresh expandable list, broken down by group
 * into pre-tax amounts and tax. initData triggers requestIncomeList, which writes the total to a
 * header. For a non-empty list it also replaces populaList and attaches or notifies PopAdapter
 * through initAdapter. The adapter reads populaList on each call, so swapping the field and
 * notifying is enough. A title-bar action shows a tax explanation panel that a close image hides
 * again, and the query icon opens a dialog about the total.
 */
package com.lordemex.channel.activity.mine.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * describe 推广收益
 */

public class PopularizeIncomeAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    private PullToRefreshExpandableListView listView;
    private PopAdapter adapter;
    private TextView totalTv;
    private DefaultView defaultView;
    private RelativeLayout explainView;
    /**
     * The list starts empty so the adapter reports no groups before the first response.
     * requestIncomeList replaces it instead of editing it.
     */
    private List<MonthIncome> populaList = new ArrayList<>();

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_popularize_income);
        this.listView = (PullToRefreshExpandableListView)findViewById(R.id.act_grand_total_lv);
        // Only pull-down refresh is enabled, so no gesture reaches the empty onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);

        defaultView = (DefaultView)findViewById(R.id.act_grand_total_view);
        totalTv = (TextView)findViewById(R.id.act_grand_total_money_tv);
        findViewById(R.id.grand_total_qurey_icon).setOnClickListener(this);
        // The explanation panel is toggled through visibility only. The title action sets it to
        // VISIBLE, and the close image sets it to GONE in onClick.
        explainView = (RelativeLayout)findViewById(R.id.explain_layout);
        findViewById(R.id.close_explain_img).setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("推广收入");
        registerTitleBack();
        // The right title text opens the tax explanation panel, and the panel stays open until
        // close_explain_img is tapped.
        registerTitleRightText("税费说明", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                explainView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        requestIncomeList();
    }

    private void requestIncomeList(){
        PriceApi.populaList(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The indicator stops first, so it ends even when the response is null.
                listView.onRefreshComplete();
                // MonthIncome serves three levels: the whole response (total_spread, spread_list),
                // a group (title, pre_taxs, taxs, list) and a child (goods_name, name, pre_tax,
                // tax, img).
                MonthIncome income = (MonthIncome)obj;
                if(income != null) {
                    // total_spread is shown as received with no unit added, unlike the group and
                    // child amounts.
                    totalTv.setText(income.total_spread);
                    // A non-empty list hides the placeholder and refreshes the rows. Otherwise the
                    // "no income" placeholder is shown.
                    if(income.spread_list.size() > 0){
                        populaList = income.spread_list;
                        defaultView.hideView();
                        initAdapter();
                    }else{
                        defaultView.showView("暂无收益",R.mipmap.img_information_none);
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // A failure only stops the indicator, and the rows already shown stay as they
                // were.
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        requestIncomeList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * The first load attaches a new adapter, and later loads notify it. This works because
     * PopAdapter reads populaList directly.
     */
    private void initAdapter(){
        if(adapter == null){
            adapter = new PopAdapter();
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onClick(View v) {
        // Both the query icon and the close image arrive here because initView registers the
        // activity as their listener.
        switch (v.getId()){
            case R.id.grand_total_qurey_icon:
                UIUtils.alert(this, "累计推广收入说明", "累计推广收入即累计赚取的\n推广费收入合计。", "我知道了", null, null, null);
                break;
            case R.id.close_explain_img:
                explainView.setVisibility(View.GONE);
                break;
        }
    }

    public class PopAdapter extends BaseExpandableListAdapter{

        @Override
        public int getGroupCount() {
            return populaList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // The size of each group's nested list is its child count, so every group needs a
            // non-null list.
            return populaList.get(groupPosition).list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {

            return populaList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return populaList.get(groupPosition).list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are positions and hasStableIds is false, so they carry no meaning across
            // refreshes.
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
                Holder holder;
                if (convertView == null){
                    holder = new Holder();
                    convertView = LayoutInflater.from(PopularizeIncomeAct.this).inflate(R.layout.item_income_view, null);
                    holder.dateTv = (TextView)convertView.findViewById(R.id.income_title_tv);
                    holder.TotalMoneyTv = (TextView)convertView.findViewById(R.id.income_total_money_tv);
                    holder.taxTv = (TextView)convertView.findViewById(R.id.income_total_tax_tv);
                    holder.arrowIv = (ImageView)convertView.findViewById(R.id.select_item);
                    convertView.setTag(holder);
                }else{
                    holder =(Holder)convertView.getTag();
                }

                MonthIncome income = populaList.get(groupPosition);
                holder.dateTv.setText(income.title);
                // Amounts get the unit "元", and the tax line reads "含税" plus the tax. For example,
                // pre_taxs 100 and taxs 6 give "100元" and "含税6元".
                holder.TotalMoneyTv.setText(income.pre_taxs+"元");
                holder.taxTv.setText("含税"+income.taxs+"元");
            // Both branches set the arrow's selected state, so a recycled group row never keeps
            // the previous group's expansion look.
            if(isExpanded){
                holder.arrowIv.setSelected(true);
            }

            else{
                holder.arrowIv.setSelected(false);
            }
                return convertView;

        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null){
                convertView = LayoutInflater.from(PopularizeIncomeAct.this).inflate(R.layout.item_account_log, null);
                holder = new Holder();
                holder.titleTv = (TextView)convertView.findViewById(R.id.item_account_log_title_tv);
                holder.moneyTv = (TextView)convertView.findViewById(R.id.item_account_log_money_tv);
                holder.nameTv = (TextView)convertView.findViewById(R.id.item_account_log_time_tv);
                holder.itemTaxLayout = (RelativeLayout)convertView.findViewById(R.id.item_tax_layout);
                holder.headPortraitTv = (ImageView)convertView.findViewById(R.id.item_account_head_portrait_tv);
                holder.moneyTaxTv = (TextView)convertView.findViewById(R.id.income_total_money_tv);
                holder.TaxTv = (TextView)convertView.findViewById(R.id.income_total_tax_tv);
                convertView.setTag(holder);
            }else{
                holder =(Holder)convertView.getTag();
            }

            MonthIncome income = populaList.get(groupPosition).list.get(childPosition);
            // Both views are forced visible on every bind, so the row always shows the tax block
            // and the avatar whatever the layout's defaults are.
            holder.itemTaxLayout.setVisibility(View.VISIBLE);
            holder.headPortraitTv.setVisibility(View.VISIBLE);
            holder.titleTv.setText(income.goods_name);
            holder.nameTv.setText(income.name);
            holder.moneyTaxTv.setText(income.pre_tax+"元");
            holder.TaxTv.setText("含税"+income.tax+"元");

            // The avatar is cropped with a 12dp corner radius and shows the default avatar while
            // loading or on failure.
            ImageOptions imgOptions = new ImageOptions.Builder()
                .setRadius(SizeUtils.dip2px(12))
                .setCrop(true)
                .setLoadingDrawableId(R.mipmap.ic_default_avatar)
                .setFailureDrawableId(R.mipmap.ic_default_avatar)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();

            x.image().bind(holder.headPortraitTv,income.img,imgOptions);
            return convertView;
        }

        //指定位置上的孩子是否可以被选择
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

    }
    /**
     * One holder type is shared by both row layouts. A group row fills dateTv, TotalMoneyTv, taxTv
     * and arrowIv, and a child row fills the remaining fields.
     */
    class Holder{
        TextView dateTv;
        TextView TotalMoneyTv;
        ImageView arrowIv;
        TextView taxTv;
        RelativeLayout itemTaxLayout;
        ImageView headPortraitTv;
        TextView titleTv;
        TextView nameTv;
        TextView moneyTaxTv;
        TextView TaxTv;
        TextView moneyTv;
    }
}
