/*
 * Shows a sales ranking list under two filters: a statistic selector (by premium, by count or by
 * promotion income) and a ranking-group selector whose options come from the server. initData
 * starts the group request and the first page request at the same time. It also builds the fixed
 * statistic options and registers a broadcast receiver that redraws the list; onDestroy
 * unregisters that receiver. A pull-down or any filter choice reloads page one, and a pull-up
 * handler advances the page. When a returned row is flagged as the current user's own, the list
 * header shows that user's rank, name, organization, figure and avatar.
 */
package com.lordemex.channel.activity.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.mall.insurance.InsAdapters;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.bean.entity.Item;
import com.lordemex.channel.http.api.InsApi;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * des:排行榜
 */
public class RankingListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    /**list页面**/
    private DefaultView defaultView;
    private PullToRefreshListView listView;
    private View headView;
    private InsAdapters insAdapter;
    /**
     * True while a pending request is a pull-down reload, so onSuccess replaces insGoods instead
     * of appending the page to it.
     */
    private boolean isRefresh = false;
    /**
     * Starts at 1; pull-up adds one before requesting, and an empty later page steps it back.
     */
    private int currPage = 1;//当前页数
    private List<Goods> insGoods = new ArrayList<>();
    /**
     * Ranking-group options from sorkList, with a local entry of id "0" appended last; they feed
     * the right selector and supply the companyId sent to rankList.
     */
    private List<Item> itemPremiumType = new ArrayList<>();
    /**
     * Statistic options built in initData from msg; the selected index plus one is the type code
     * sent to rankList.
     */
    private List<Item> itemDutyType = new ArrayList<>();
    /**
     * Points at whichever option list the open panel shows; WhereAdapter reads only from this
     * field.
     */
    private List<Item> items = new ArrayList<>();
    private WhereAdapter whereAdapter;
    private RelativeLayout itemLayout;
    private LinearLayout itemBgLayout;
    private GridView itemGridView;
    private RelativeLayout itemView;
    /**头部布局**/
    private ImageView portraitIv;//头像
    private TextView
            titleTv01,//排名
            titleTv03,//名称
            titleTv04,//所属机构
            titleTv05,//统计数据
            titleTv06;//统计单位
    private RelativeLayout
            headLayout01,
            headLayout03;
    private LinearLayout splanceButtonView;
    private BroadcastReceiver receiver;

    /**
     * selectItem01 indexes itemDutyType, selectItem02 indexes itemPremiumType, and curItem records
     * which selector opened the panel (0 left, 1 right), so onItemClick and WhereAdapter know
     * which index to use.
     */
    private int selectItem01 = 0, selectItem02 = 0, curItem = 0;
    /**
     * Set while the filter panel is shown; onItemClick ignores taps unless it is true, which keeps
     * taps on ranking rows from being read as filter choices, since the list and the grid share
     * one listener.
     */
    public boolean isOpen = false;
    private TextView itemLiftTv, itemRightTv, companyExplainTv;
    /**
     * Labels for the statistic selector; index 1 (by count) is the one for which the header unit
     * becomes 件 rather than 元.
     */
    private String[] msg = {"按保费", "按件数", "按推广收入"};
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_ranking_list);
        listView = (PullToRefreshListView) findViewById(R.id.act_ranking_list_view);
        // The header is inflated without a parent, kept in headView and added before any adapter
        // is set; the user's own summary views are looked up inside it further down.
        listView.getRefreshableView().addHeaderView(headView = LayoutInflater.from(this).inflate(R.layout.item_ranking_list_view, null));
        // Only pulling from the start is enabled, so the list's gesture triggers
        // onPullDownToRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        defaultView = (DefaultView) findViewById(R.id.act_ranking_def_view);

        itemLayout = (RelativeLayout) findViewById(R.id.act_ranking_where_layout);
        itemBgLayout = (LinearLayout) findViewById(R.id.act_ranking_bg);
        itemGridView = (GridView) findViewById(R.id.act_ranking_grid_view);
        // The grid shares onItemClick with the ranking list; isOpen tells the two apart.
        itemGridView.setOnItemClickListener(this);
        itemView = (RelativeLayout) findViewById(R.id.act_ranking_grid_layout);
        findViewById(R.id.ranking_select_left_layout).setOnClickListener(this);
        findViewById(R.id.ranking_select_right_layout).setOnClickListener(this);
        itemLiftTv = (TextView) findViewById(R.id.ranking_select_left_tv);
        itemRightTv = (TextView) findViewById(R.id.ranking_select_right_tv);
        companyExplainTv = (TextView) findViewById(R.id.company_hint_message_tv);
        itemBgLayout.setOnClickListener(this);

        // The panel starts hidden, with a transparent background and the options shifted up by
        // 180dp, the same end values hideWhereLayout animates back to.
        itemBgLayout.setAlpha(0);
        itemView.setTranslationY(-SizeUtils.dip2px(180));

        // Footer that is shown only while the ranking-group options are open.
        splanceButtonView = (LinearLayout) findViewById(R.id.foot_layout);

        headView.findViewById(R.id.act_ranking_total_qurey_icon).setOnClickListener(this);
        headLayout01 = (RelativeLayout) headView.findViewById(R.id.act_ranking_total_01layout);
        headLayout03 = (RelativeLayout) headView.findViewById(R.id.act_ranking_total_03layout);
        portraitIv = (ImageView) headView.findViewById(R.id.act_ranking_portrait_icon);
        titleTv01 = (TextView) headView.findViewById(R.id.act_ranking_total_01_tv);
        titleTv03 = (TextView) headView.findViewById(R.id.act_ranking_total_03_tv);
        titleTv04 = (TextView) headView.findViewById(R.id.act_ranking_total_04_tv);
        titleTv05 = (TextView) headView.findViewById(R.id.act_ranking_total_05_tv);
        titleTv06 = (TextView) headView.findViewById(R.id.act_ranking_total_06_tv);

    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("排行榜");
    }

    @Override
    protected void initData() {
        super.initData();
        // Both requests run in parallel; if the group list has not arrived yet, the first page
        // goes out with companyId "0", the fallback in requestData.
        requestPremiumType();
        requestData();
        // Statistic options carry no ids; only their position matters.
        for (int i=0; i<msg.length; i++){
            Item item = new Item();
            item.value = msg[i];
            itemDutyType.add(item);
        }
        registerReceiver();
    }


    /**
     * Creates and binds the list adapter on first use; later calls hand it the current insGoods
     * and selectItem01 again, so rows match the newest list and statistic.
     */
    private void initAdapter() {
        if (insAdapter == null) {
            insAdapter = new InsAdapters(this);
            insAdapter.setInsGoods(insGoods,selectItem01);
            listView.setAdapter(insAdapter);
        } else {
            insAdapter.notifyDataSetChanged();
            insAdapter.setInsGoods(insGoods,selectItem01);
        }
    }

    /**
     * 筛选条件选择后刷新列表
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Example: with the right selector open (curItem 1) and a tap at position 2, selectItem02
        // becomes 2, the right label shows that group, the panel closes, and page one is reloaded
        // with that group's id.
        if (isOpen){
            if (curItem==0){
                selectItem01 = position;
                itemLiftTv.setText(itemDutyType.get(position).value);
            }else {
                selectItem02 = position;
                itemRightTv.setText(itemPremiumType.get(position).value);
            }
            hideWhereLayout();
            // Goes through the pull-down path so a filter change resets currPage to 1 and replaces
            // the list.
            onPullDownToRefresh(listView);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        currPage = 1;
        requestData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        currPage += 1;
        requestData();
    }

    public void requestData() {
        // Stays "0" until groups load; after that the selected group's id is sent, and the
        // appended local entry also carries "0".
        String companyId= "0";
        if (itemPremiumType.size()>0){
            companyId = itemPremiumType.get(selectItem02).id;
        }

        // selectItem01+1 maps statistic indexes 0..2 to codes 1..3.
        InsApi.rankList(companyId , selectItem01+1, currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                List<Goods> goods = (List<Goods>) obj;
                // Both header rows are hidden first and shown again only when setTitleShaw finds a
                // self row, so a summary from an earlier filter does not linger.
                headLayout01.setVisibility(View.GONE);
                headLayout03.setVisibility(View.GONE);
                setTitleShaw(goods);
                UIUtils.dismissLoadingDialog();
                if (goods.size() > 0) {
                    defaultView.hideView();
                    // A reload replaces the list with the new page; a pull-up appends the page to
                    // it.
                    if (isRefresh) {
                        if (insGoods != null) insGoods.clear();
                        insGoods = goods;
                    } else insGoods.addAll(goods);
                    initAdapter();
                } else if (currPage == 1) {
                    defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
                    headLayout01.setVisibility(View.GONE);
                    headLayout03.setVisibility(View.GONE);
                    if (insGoods != null) insGoods.clear();
                    insGoods = goods;
                    initAdapter();
                } else {
                    UIUtils.toastShort("无更多数据");
                    currPage -=1;
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                // Code -1 shows the empty state and -11 the no-network state; other codes leave
                // the current view unchanged.
                if (ret == - 1) defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
                if (ret == -11) defaultView.showView(DefaultView.DEFAULT_NO_NETWORK);
            }
        });
    }

    private void requestPremiumType() {
        if (itemPremiumType != null) {
            itemPremiumType.clear();
        }
        InsApi.sorkList(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Item item = (Item) obj;
                // A missing or empty group list leaves itemPremiumType empty, so requestData keeps
                // sending "0".
                if (item != null && item.org_name.size() > 0) {
                    itemPremiumType = item.org_name;
                    Item i = new Item();
                    i.id = "0";
                    i.value = "个人销售";
                    // The local entry is appended last and preselected, so the right label and
                    // selectItem02 start on it.
                    itemPremiumType.add(i);
                    itemRightTv.setText(itemPremiumType.get(itemPremiumType.size()-1).value);
                    selectItem02 = itemPremiumType.size()-1;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ranking_select_left_layout:
                // The left selector opens the statistic options and hides the footer; the right
                // one opens the group options and shows it.
                showWhereLayout(0);
                companyExplainTv.setText("销售统计");
                splanceButtonView.setVisibility(View.GONE);
                break;
            case R.id.ranking_select_right_layout:
                showWhereLayout(1);
                companyExplainTv.setText("排名群体");
                splanceButtonView.setVisibility(View.VISIBLE);
                break;
            case R.id.act_ranking_bg:
                hideWhereLayout();
                break;
            case R.id.act_ranking_total_qurey_icon:
                UIUtils.alert(this, "","排名均按本月销售且过犹豫期的保单数据进行统计排名。", "我知道了",null,null,null);
                break;
        }
    }

    /**
     * Marks the panel open and highlights the chosen selector with blue text and the up icon,
     * resetting the other. It makes the panel visible, fades the background in and slides the
     * options down over 300 ms, then points the grid at the matching option list.
     */
    private void showWhereLayout(int item) {
        isOpen = true;
        curItem = item;
        if (item==0){
            itemLiftTv.setTextColor(BaseActivity.getMyColor(this, R.color.text_color_blue));
            itemLiftTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_member_top), null);
            itemRightTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_arrow_black), null);
            itemRightTv.setTextColor(BaseActivity.getMyColor(this, R.color.text_color_3));
        }else {
            itemRightTv.setTextColor(BaseActivity.getMyColor(this, R.color.text_color_blue));
            itemLiftTv.setTextColor(BaseActivity.getMyColor(this, R.color.text_color_3));
            itemRightTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_member_top), null);
            itemLiftTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_arrow_black), null);
        }

        itemLayout.setVisibility(View.VISIBLE);
        if (isOpen) {
            ViewPropertyAnimator.animate(itemBgLayout).setDuration(300).alpha(1).start();
            ViewPropertyAnimator.animate(itemView).setDuration(300).translationY(0).start();
        }
        initItemAdapter(item);
    }

    /**
     * Resets both selectors to the neutral look and animates the panel back to its hidden position
     * over 300 ms.
     */
    public void hideWhereLayout() {
        isOpen = false;
        itemRightTv.setTextColor(BaseActivity.getMyColor(this, R.color.text_color_3));
        itemLiftTv.setTextColor(BaseActivity.getMyColor(this, R.color.text_color_3));
        itemRightTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_arrow_black), null);
        itemLiftTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_arrow_black), null);
        ViewPropertyAnimator.animate(itemBgLayout).setDuration(300).alpha(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The panel is set GONE only when the fade ends, and only if it was not reopened
                // in the meantime, so a quick reopen is not hidden by the finishing fade.
                if (!isOpen) itemLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
        ViewPropertyAnimator.animate(itemView).setDuration(300).translationY(-SizeUtils.dip2px(180)).start();
    }

    /**
     * Points items at the list for the opened selector; the grid adapter is created and bound on
     * first use, and is otherwise told to redraw.
     */
    private void initItemAdapter(int item) {
        if (whereAdapter == null) {
            whereAdapter = new WhereAdapter();
            if (item==0){
                items = itemDutyType;
            }else {
                items = itemPremiumType;
            }
            itemGridView.setAdapter(whereAdapter);
        } else {
            if (item==0){
                items = itemDutyType;
            }else {
                items = itemPremiumType;
            }
            whereAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows each option in items as a text cell and marks the cell at the open selector's current
     * index as selected.
     */
    class WhereAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Item getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView nameTv ;
            // The text view is cached in the cell's tag so recycled cells skip findViewById.
            if (convertView == null){
                convertView = LayoutInflater.from(RankingListAct.this).inflate(R.layout.item_insurnce_list_where, null);
                nameTv = (TextView) convertView.findViewById(R.id.item_ins_list_where_tv);
                convertView.setTag(nameTv);
            }else {
                nameTv = (TextView) convertView.getTag();
            }
            Item item = getItem(position);
            nameTv.setText(item.value);

            if (curItem==0){
                if (position == selectItem01){
                    nameTv.setSelected(true);
                }else {
                    nameTv.setSelected(false);
                }
            }else {
                if (position == selectItem02){
                    nameTv.setSelected(true);
                }else {
                    nameTv.setSelected(false);
                }
            }
            return convertView;
        }
    }

    /**
     * Scans the page for rows flagged self and fills the header from them; if there are several,
     * the last one wins because each overwrites the fields. The rank is the row's index in this
     * response plus one, so a self row at index 4 shows 5.
     */
    public void setTitleShaw(List<Goods> goodsData){
        if (goodsData.size() > 0) {

            for (int i = 0; i < goodsData.size(); i++) {
                Goods goods = goodsData.get(i);
                if (goods.self) {
                    headLayout01.setVisibility(View.VISIBLE);
                    headLayout03.setVisibility(View.VISIBLE);
                    titleTv01.setText(String.valueOf(i+1));
                    titleTv03.setText(goods.name);
                    titleTv04.setText(goods.org_name);
                    titleTv05.setText(goods.sort_data);
                    // The avatar is cropped with a 36dp corner radius, and the default avatar is
                    // shown while it loads or if loading fails.
                    ImageOptions imageOptions = new ImageOptions.Builder()
                            .setRadius(SizeUtils.dip2px(36))
                            .setCrop(true)
                            .setLoadingDrawableId(R.mipmap.ic_default_avatar)
                            .setFailureDrawableId(R.mipmap.ic_default_avatar)
                            .setImageScaleType(ImageView.ScaleType.FIT_XY)
                            .build();
                    x.image().bind(portraitIv, goods.img, imageOptions);
                    // The unit is 件 for the count statistic (index 1) and 元 for the other two.
                    if (selectItem01==1)
                        titleTv06.setText("件");
                    else
                        titleTv06.setText("元");
                }
            }
        }
    }

    /**
     * The receiver is created once and reused; on user_ranking_action it only redraws the current
     * rows, without a new request.
     */
    private void registerReceiver() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("user_ranking_action")) {
                        if (insAdapter != null) insAdapter.notifyDataSetChanged();
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("user_ranking_action");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from initData if it was created.
        if (receiver != null) unregisterReceiver(receiver);
    }
}
