/*
 * Shows team member statistics in a pull-to-refresh list, with a header row for the signed-in
 * user, two sort toggles and a sliding filter panel of organization, year and month grids.
 * initData first loads the filter options through InsApi.sorkList and then asks InsApi.memberList
 * for members using org_id, sort, search, selectYear, selectMonth and currPage. The grid listeners
 * only change selection flags and pending filter fields and never send a request themselves. A
 * request is sent by the confirm button, a sort toggle, a search result, a pull or a reset. Each
 * response fills the header from the entry flagged self, and the other entries go into insGoods,
 * which backs MemberAdapter and list clicks.
 */
package com.lordemex.channel.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.activity.message.TeamMsgListAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.bean.entity.Item;
import com.lordemex.channel.http.api.InsApi;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MemberStatisticsAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener, View.OnClickListener {
    private PullToRefreshListView listView;
    private TextView memberNumberTv;
    private TextView memberPremiumTv;
    private RelativeLayout memberFloatView;
    private GridView memberGridView02;
    private GridView memberGridView01;
    private GridView memberGridView03;
    private TextView memberFiltrate_tv;
    private Button memberReset_bt;
    private Button memberAffirm_bt;
    private ImageView portrait;
    private TextView nameTv;
    private TextView orgNameTv;
    private TextView numsTv;
    private TextView premiumsTv;
    private View footView;
    private TextView footTv;
    private MemberAdapter adapter;
    private RelativeLayout searchLayout;
    private DefaultView defaultView;
    private BaseTitle title;
    private int curItem = 0;
    private TranslateAnimation translateDown;
    private TranslateAnimation translateUp;
    /**
     * Maps a grid position to the id of the organization selected there; setOrgId joins the values
     * into org_id, so a selection only reaches the request after setOrgId runs.
     */
    private Map<Integer, String> map01 = new HashMap<>();
    /**
     * An empty string means no year filter; it is also the value used while the appended "累计"
     * entry is chosen.
     */
    private String selectYear = "";
    /**
     * Holds the clicked month value with its last character dropped; an empty string sends no
     * month filter.
     */
    private String selectMonth = "";
    private FiltrateAdapter filtrateAdapter01;
    private FiltrateAdapter filtrateAdapter02;
    private RelativeLayout memberFloatDataView;
    /**
     * Indices of the previously selected year and month entries, or -1 when none is selected, so
     * the old selection can be cleared before a new one is marked.
     */
    private int pos02 = -1;
    private int pos03 = -1;
    private Item item;
    private List<Item> list01 = new ArrayList<>();
    private List<Item> list02 = new ArrayList<>();
    private List<Item> list03 = new ArrayList<>();
    private FiltrateAdapter03 filtrateAdapter03;
    private List<Goods> insGoods = new ArrayList<>();
    /**
     * When true, the next response replaces insGoods instead of being appended to it.
     */
    private boolean isRefresh = false;
    /**
     * One-based page sent with each request; pull-up increments it and an empty later page
     * decrements it again.
     */
    private int currPage = 1;
    /**
     * se01 allows month selection; se02 is true while the last year entry ("累计") is chosen, and
     * month clicks then only show a toast.
     */
    private boolean se01 = true;
    private boolean se02 = false;
    /**
     * zhikong is set once the last year entry has been chosen; zhikongweizhi is the last clicked
     * month position, re-selected when a year is picked while zhikong is set.
     */
    private boolean zhikong = false;
    private int zhikongweizhi = 0;
    private String presentYear = "";
    /**
     * Lets the first opening of the filter panel refresh all three grids once, but only after all
     * three adapters exist.
     */
    private boolean isfirst = true;
    private TextView searchTv;
    private TextView rankTv;
    /**
     * Request parameters; each stays an empty string until a sort toggle, a confirmed organization
     * selection or a search result sets it.
     */
    private String sort = "";
    private String org_id = "";
    private String search = "";
    /**
     * True while the filter panel is open, so a sort click also applies the organization selection
     * and closes the panel.
     */
    private boolean popWin = false;
    /**
     * True after the last year entry is chosen; FiltrateAdapter03 then draws month labels in grey.
     */
    private boolean sb = false;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_member_statistics);
        // 成员列表
        listView = (PullToRefreshListView) findViewById(R.id.act_member_piece_lv);
        // The footer is added before any adapter is set, which older ListView versions require; it
        // later shows the row count, and its image is hidden below.
        listView.getRefreshableView().addFooterView(footView = LayoutInflater.from(MemberStatisticsAct.this).inflate(R.layout.item_my_message_view, null));
        // Only pulling from the top is enabled here.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        // 缺省页
        defaultView = (DefaultView) findViewById(R.id.act_member_piece_view);
        // 主标题
        title = (BaseTitle) findViewById(R.id.title);
        // 浮窗
        memberFloatView = (RelativeLayout) findViewById(R.id.act_member_float_layout);
        // 浮窗数据
        memberFloatDataView = (RelativeLayout) findViewById(R.id.act_member_data_layout);
        // 浮窗列表01
        memberGridView01 = (GridView) findViewById(R.id.act_member_grid_view01);
        memberGridView01.setOnItemClickListener(listener01);
        // 浮窗列表02
        memberGridView02 = (GridView) findViewById(R.id.act_member_grid_view02);
        memberGridView02.setOnItemClickListener(listener02);
        // 浮窗列表03
        memberGridView03 = (GridView) findViewById(R.id.act_member_grid_view03);
        memberGridView03.setOnItemClickListener(listener03);
        // 重置
        memberReset_bt = (Button) findViewById(R.id.member_reset_bt);
        memberReset_bt.setOnClickListener(this);
        // 确定
        memberAffirm_bt = (Button) findViewById(R.id.member_affirm_bt);
        memberAffirm_bt.setOnClickListener(this);
        // 标题筛选
        memberFiltrate_tv = (TextView) findViewById(R.id.member_filtrate_tv);
        memberFiltrate_tv.setOnClickListener(this);
        // 搜索
        searchLayout = (RelativeLayout) findViewById(R.id.act_member_search_layout);
        searchLayout.setOnClickListener(this);
        // 件数
        memberNumberTv = (TextView) findViewById(R.id.member_number_tv);
        memberNumberTv.setOnClickListener(this);
        // 保费
        memberPremiumTv = (TextView) findViewById(R.id.member_premium_tv);
        memberPremiumTv.setOnClickListener(this);
        // 我
        portrait = (ImageView) findViewById(R.id.piece_list_portraic_iv);
        nameTv = (TextView) findViewById(R.id.piece_list_name_tv);
        orgNameTv = (TextView) findViewById(R.id.piece_list_duty_tv);
        numsTv = (TextView) findViewById(R.id.piece_list_nums_tv);
        premiumsTv = (TextView) findViewById(R.id.piece_list_premiums_tv);
        findViewById(R.id.me_member_manage_layout).setOnClickListener(this);
        footTv = (TextView) footView.findViewById(R.id.message_act_foot_tex);
        footView.findViewById(R.id.message_act_foot_img).setVisibility(View.GONE);
        searchTv = (TextView) findViewById(R.id.custom_search_cancel_et);
        rankTv = (TextView) findViewById(R.id.act_member_rank_text);
        // presentYear must be set before a month click, because listener03 compares year entries
        // against it.
        setPresentDate();
    }

    /**
     * 获取年份
     */
    public void setPresentDate() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M月");
        presentYear = format.format(date).split("-")[0];
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("成员统计");
        // 发公告
        TextView rightText = title.getRightText();
        App.getsInstance().getUser_2();
        if (App.getsInstance().getUser_2().org_flag == 1) {
            rightText.setVisibility(View.GONE);
        } else if (App.getsInstance().getUser_2().org_flag == 0) {
            rightText.setVisibility(View.VISIBLE);
        }
        rightText.setTextColor(Color.parseColor("#4083F5"));
        rightText.setText("发公告");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MemberStatisticsAct.this, TeamMsgListAct.class));
            }
        });
    }

    @Override
    protected void initData() {
        // Both requests are asynchronous, so the filter options and the member list can arrive in
        // either order. The reset button calls this again to reload both.
        super.initData();
        request01();
        requestData();
    }

    /**
     * 筛选的选择监听listener01
     */
    AdapterView.OnItemClickListener listener01 = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            curItem = 1;
            Item e = list01.get(position);
            if (!e.isSelect) {
                e.isSelect = true;
                map01.put(position, list01.get(position).id);
            } else {
                e.isSelect = false;
                map01.remove(position);
            }
            filtrateAdapter01.notifyDataSetChanged();
        }
    };
    /**
     * 筛选的选择监听listener02
     */
    AdapterView.OnItemClickListener listener02 = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            curItem = 1;
            // pos02 clears the old entry directly; the loop below also unmarks every other entry,
            // so a stale pos02 is harmless.
            if (pos02 != -1) {
                Item e = list02.get(pos02);
                e.isSelect = false;
            }
            for (int i = 0; i < list02.size(); i++) {
                if (i == position) {
                    Item entity = list02.get(i);
                    entity.isSelect = true;
                    if (list02.get(position).value.equals("累计")) {
                        selectYear = "";
                    } else {
                        selectYear = list02.get(position).value;
                    }
                } else {
                    Item wageSubEntity = list02.get(i);
                    wageSubEntity.isSelect = false;
                }
            }
            pos02 = position;
            filtrateAdapter02.notifyDataSetChanged();
            // After the last entry was picked once, any later year click re-marks the month at
            // zhikongweizhi and rebuilds selectMonth from it. If the click is on the last entry
            // again, the block below clears that month again.
            if (zhikong) {
                list03.get(zhikongweizhi).isSelect = true;
                selectMonth = list03.get(zhikongweizhi).value.substring(0, list03.get(zhikongweizhi).value.length() - 1);
                filtrateAdapter03.notifyDataSetChanged();
            }
            // The last entry is always the "累计" item appended in request01. Choosing it unmarks
            // all months, greys them through sb and empties selectMonth. Any other year re-enables
            // month clicks.
            if (position == list02.size() - 1) {
                se01 = false;
                se02 = true;
                for (Item mGoods : list03) {
                    mGoods.isSelect = false;
                }
                sb = true;
                filtrateAdapter03.notifyDataSetChanged();
                selectMonth = "";
                zhikong = true;
            } else {
                se01 = true;
                se02 = false;
                sb = false;
            }
        }
    };
    /**
     * 筛选的选择监听listener03
     */
    AdapterView.OnItemClickListener listener03 = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A month needs a year, so when no year is chosen (and not "累计") the entry for the
            // current year is marked and becomes selectYear.
            for (int i = 0; i < list02.size(); i++) {
                Item wageSubEntity = list02.get(i);
                if (wageSubEntity.value.equals(presentYear)&&!se02&&selectYear.isEmpty()) {
                    wageSubEntity.isSelect = true;
                    selectYear = presentYear;
                    filtrateAdapter02.notifyDataSetChanged();
                }
            }
            curItem = 1;
            zhikongweizhi = position;
            // se01 and se02 are always set as opposites, so exactly one of the toast and the
            // selection below happens.
            if (se02) {
                UIUtils.toastShort("选择了累计就不能选择月份了哦");
            }
            if (se01) {
                if (pos03 != -1) {
                    Item e = list03.get(pos03);
                    e.isSelect = false;
                }
                for (int i = 0; i < list03.size(); i++) {
                    if (i == position) {
                        Item entity = list03.get(i);
                        entity.isSelect = true;
                        // Drops the last character of the entry's value before sending it as the
                        // month.
                        selectMonth = list03.get(position).value.substring(0, list03.get(position).value.length() - 1);
                    } else {
                        Item wageSubEntity = list03.get(i);
                        wageSubEntity.isSelect = false;
                    }
                }
                pos03 = position;
                filtrateAdapter03.notifyDataSetChanged();
            }
        }
    };

    /**
     * 请求的条件请求（更新）
     */
    private void request01() {
        if (list01 != null) {
            list01.clear();
        }
        if (list02 != null) {
            list02.clear();
        }
        if (list03 != null) {
            list03.clear();
        }
        InsApi.sorkList(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                item = (Item) obj;
                if (item != null) {
                    if (item.org_name.size() > 0) {
                        for (int i = 0; i < item.org_name.size(); i++) {
                            // The user's own organization is removed from the choices; rankTv is
                            // shown only if other organizations remain.
                            if (App.getsInstance().getUser_2().org_name.equals(item.org_name.get(i).value)) {
                                item.org_name.remove(i);
                            }
                        }
                        if (item.org_name.size() > 0) {
                            rankTv.setVisibility(View.VISIBLE);
                        } else {
                            rankTv.setVisibility(View.GONE);
                        }
                        // list01 now refers to the server list itself, so positions used by
                        // listener01 match the grid.
                        list01 = item.org_name;
                        filtrateAdapter01 = new FiltrateAdapter();
                        filtrateAdapter01.setData(list01);
                        memberGridView01.setAdapter(filtrateAdapter01);
                    }
                    if (item.years.size() > 0) {
                        // The synthetic "累计" entry is appended last, and listener02 tells it apart
                        // by position rather than by value.
                        list02 = item.years;
                        Item entity = new Item();
                        entity.value = "累计";
                        list02.add(entity);
                        filtrateAdapter02 = new FiltrateAdapter();
                        filtrateAdapter02.setData(list02);
                        memberGridView02.setAdapter(filtrateAdapter02);
                    }
                    if (item.mounths.size() > 0) {
                        list03 = item.mounths;
                        filtrateAdapter03 = new FiltrateAdapter03();
                        filtrateAdapter03.setData(list03);
                        memberGridView03.setAdapter(filtrateAdapter03);
                    }
                }
            }
        });
    }

    /**
     * 主页请求
     */
    private void requestData() {
        InsApi.memberList(org_id, sort, search, selectYear, selectMonth, currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                List<Goods> goods = (List<Goods>) obj;
                setTitleView(goods);
                UIUtils.dismissLoadingDialog();
                if (goods.size() > 1) {
                    defaultView.setVisibility(View.GONE);
                    footView.setVisibility(View.VISIBLE);
                    footTv.setText("共" + goods.size() + "条数据");
                    if (isRefresh) {
                        if (insGoods != null) {
                            insGoods.clear();
                        }
                        insGoods = goods;
                    } else {
                        insGoods.addAll(goods);
                    }
                    initAdapter();
                } else if (currPage == 1) {
                    footView.setVisibility(View.GONE);
                    defaultView.showView(DefaultView.DEFAULT_NULL_DATA_NULL_IMAGES);
                    if (insGoods != null) {
                        insGoods.clear();
                    }
                    insGoods = goods;
                    initAdapter();
                } else {
                    UIUtils.toastShort("无更多数据");
                    // Undoes the increment from onPullUpToRefresh, so the next pull asks for the
                    // same page again.
                    currPage--;
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                if (ret == -11) {
                    defaultView.showView(DefaultView.DEFAULT_NO_NETWORK);
                }
            }
        });
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        for (int i = 0; i < insGoods.size(); i++) {
            Goods go = insGoods.get(i);
            if (go.self) {
                insGoods.remove(i);
            }
        }
        if (adapter == null) {
            adapter = new MemberAdapter();
            adapter.setDate(insGoods, this);
            listView.setAdapter(adapter);
        } else {
            adapter.setDate(insGoods, this);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the list's header views, so they are subtracted; a footer click falls
        // outside insGoods and is ignored. The user's own row opens MyMessageAct without an extra,
        // and any other member passes its mid as MY_MESSAGE_ID.
        int p = position - listView.getRefreshableView().getHeaderViewsCount();
        if (p >= 0 && p < insGoods.size()) {
            Goods g = insGoods.get(p);
            if (App.getsInstance().getUser_2().mid.equals(g.mid)) {
                startActivity(new Intent(MemberStatisticsAct.this, MyMessageAct.class));
            } else {
                startActivity(new Intent(MemberStatisticsAct.this, MyMessageAct.class).putExtra("MY_MESSAGE_ID", g.mid));
            }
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
        currPage++;
        requestData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_member_search_layout:// 搜索
                startActivityForResult(new Intent(MemberStatisticsAct.this, MemberSearchAct.class), 1);
                break;
            case R.id.member_filtrate_tv:// 筛选
                boolean select = false;
                if (!memberFiltrate_tv.isSelected()) {
                    select = true;
                }
                memberFiltrate_tv.setSelected(select);
                // Opening slides the panel data down and hides the search box. Closing restores
                // the title and slides the panel up. Closing this way does not call setOrgId, so
                // the pending organization choice is not applied.
                if (memberFiltrate_tv.isSelected()) {
                    searchLayout.setVisibility(View.GONE);
                    memberFiltrate_tv.setText("收起");
                    memberFiltrate_tv.setTextColor(Color.parseColor("#4083F5"));
                    memberFloatDataView.startAnimation(getDownTrans());
                    memberFloatView.setVisibility(View.VISIBLE);
                    popWin = true;
                    if (isfirst && filtrateAdapter01 != null && filtrateAdapter02 != null && filtrateAdapter03 != null) {
                        filtrateAdapter01.notifyDataSetChanged();
                        filtrateAdapter02.notifyDataSetChanged();
                        filtrateAdapter03.notifyDataSetChanged();
                        isfirst = false;
                    }
                } else {
                    setSelect();
                    memberFloatDataView.startAnimation(getUpTrans());
                    // The up animation runs 300 ms without fillAfter, so the panel is hidden only
                    // after the same delay, once the slide has finished.
                    memberFloatView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            memberFloatView.setVisibility(View.GONE);
                        }
                    }, 300);
                    popWin = false;
                }
                break;
            // Clears the premium toggle, then flips this one. For example, a first tap selects it
            // and sends "nums,high", and a second tap sends "nums,low". An open panel is closed
            // and its organization choice applied before the reload.
            case R.id.member_number_tv:// 件数
                memberPremiumTv.setSelected(false);
                memberPremiumTv.setText("保费排序");
                memberPremiumTv.setTextColor(Color.parseColor("#464646"));
                boolean numberSelect = false;
                if (!memberNumberTv.isSelected()) {
                    numberSelect = true;
                }
                memberNumberTv.setSelected(numberSelect);
                if (memberNumberTv.isSelected()) {
                    memberNumberTv.setText(setTextPicture("件数高到低", R.mipmap.ic_indicate));
                    sort = "nums,high";
                } else {
                    memberNumberTv.setText(setTextPicture("件数低到高", R.mipmap.ic_indicate));
                    sort = "nums,low";
                }
                memberNumberTv.setTextColor(Color.parseColor("#4083F5"));
                if (popWin) {
                    setOrgId();
                    memberFloatDataView.startAnimation(getUpTrans());
                    memberFloatView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            memberFloatView.setVisibility(View.GONE);
                        }
                    }, 300);
                    setSelect();
                }
                popWin = false;
                isRefresh = true;
                requestData();
                break;
            // Same as the count toggle, but with the "premiums,high" and "premiums,low" orders,
            // and it clears the count toggle.
            case R.id.member_premium_tv:// 保费
                memberNumberTv.setSelected(false);
                memberNumberTv.setText("件数排序");
                memberNumberTv.setTextColor(Color.parseColor("#464646"));
                boolean permiumSelect = false;
                if (!memberPremiumTv.isSelected()) {
                    permiumSelect = true;
                }
                memberPremiumTv.setSelected(permiumSelect);
                if (memberPremiumTv.isSelected()) {
                    memberPremiumTv.setText(setTextPicture("保费高到低", R.mipmap.ic_indicate));
                    sort = "premiums,high";
                } else {
                    memberPremiumTv.setText(setTextPicture("保费低到高", R.mipmap.ic_indicate));
                    sort = "premiums,low";
                }
                memberPremiumTv.setTextColor(Color.parseColor("#4083F5"));
                if (popWin) {
                    setOrgId();
                    memberFloatDataView.startAnimation(getUpTrans());
                    memberFloatView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            memberFloatView.setVisibility(View.GONE);
                        }
                    }, 300);
                    setSelect();
                }
                popWin = false;
                isRefresh = true;
                requestData();
                break;
            case R.id.me_member_manage_layout:// 我
                startActivity(new Intent(MemberStatisticsAct.this, MyMessageAct.class));
                break;
            // sort and search are left as they are. initData reloads the filter options, which
            // drops every grid selection, and then requests page 1.
            case R.id.member_reset_bt:// 重置
                curItem = 0;
                map01.clear();
                selectYear = "";
                selectMonth = "";
                se01 = true;
                se02 = false;
                zhikong = false;
                zhikongweizhi = 0;
                pos02 = -1;
                pos03 = -1;
                sb = false;
                org_id = "";
                isRefresh = true;
                currPage = 1;
                initData();
                break;
            // Applies the organization selection, closes the panel and reloads with all pending
            // filters.
            case R.id.member_affirm_bt:// 确定
                setOrgId();
                memberFloatDataView.startAnimation(getUpTrans());
                memberFloatView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        memberFloatView.setVisibility(View.GONE);
                    }
                }, 300);
                isRefresh = true;
                setSelect();
                requestData();
                break;
            default:
                break;
        }
    }

    /**
     * 组id用
     */
    public void setOrgId() {
        if (map01.size() > 0) {
            org_id = "";
            for (String value : map01.values()) {
                org_id += value + ",";
            }
            org_id = org_id.substring(0, org_id.length() - 1);
        } else {
            org_id = "";
        }
    }

    /**
     * 恢复筛选标题的状态
     */
    public void setSelect() {
        searchLayout.setVisibility(View.VISIBLE);
        memberFiltrate_tv.setText("筛选");
        memberFiltrate_tv.setTextColor(Color.parseColor("#333333"));
        memberFiltrate_tv.setSelected(false);
    }

    /**
     * 设置头部view的值
     */
    public void setTitleView(List<Goods> goods) {
        if (goods.size() > 0)
            for (int i = 0; i < goods.size(); i++) {
                Goods g = goods.get(i);
                if (g.self) {
                    nameTv.setText(g.name);
                    orgNameTv.setText(g.org_name);
                    numsTv.setText(String.valueOf(g.nums));
                    premiumsTv.setText(g.premiums);
                    ImageOptions imageOptions = new ImageOptions.Builder()
                            .setRadius(SizeUtils.dip2px(23))
                            .setCrop(true)
                            .setLoadingDrawableId(R.mipmap.ic_default_avatar)
                            .setFailureDrawableId(R.mipmap.ic_default_avatar)
                            .setImageScaleType(ImageView.ScaleType.FIT_XY)
                            .build();
                    if (!g.img.isEmpty()) {
                        x.image().bind(portrait, g.img, imageOptions);
                    }
                }
            }
    }

    /**
     * 设置图片
     */
    public SpannableString setTextPicture(String text, int id) {
        Drawable drawable = getResources().getDrawable(id);
        drawable.setBounds(0, 0, 70, 30);
        ImageSpan imgSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(imgSpan, 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 动画--向下
     */
    public TranslateAnimation getDownTrans() {
        if (translateDown == null) {
            translateDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            translateDown.setDuration(300);
            translateDown.setFillAfter(true);
        }
        return translateDown;
    }

    /**
     * 动画--向上
     */
    public TranslateAnimation getUpTrans() {
        if (translateUp == null) {
            translateUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F);
            translateUp.setDuration(300);
            translateUp.setFillAfter(false);
        }
        return translateUp;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            search = data.getStringExtra("SEARCH_MESSAGE");
            if (!TextUtils.isEmpty(search)) {
                searchTv.setText(search);
            } else {
                searchTv.setText("搜索");
            }
            isRefresh = true;
            requestData();
        }
    }

    /**
     * 月份
     */
    class FiltrateAdapter03 extends BaseAdapter {
        List<Item> items;

        public void setData(List<Item> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Item getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView nameTv;
            // A new row stores its TextView in the view tag, and a recycled row reads it back
            // instead of searching again.
            if (convertView == null) {
                convertView = LayoutInflater.from(MemberStatisticsAct.this).inflate(R.layout.item_insurnce_list_where, null);
                nameTv = (TextView) convertView.findViewById(R.id.item_ins_list_where_tv);
                convertView.setTag(nameTv);
            } else {
                nameTv = (TextView) convertView.getTag();
            }
            Item item = getItem(position);
            if (sb) {
                nameTv.setTextColor(Color.parseColor("#999999"));
            } else {
                nameTv.setTextColor(Color.parseColor("#464646"));
            }
            nameTv.setText(item.value);
            nameTv.setSelected(item.isSelect);
            return convertView;
        }
    }

    /**
     * 条件选择
     */
    class FiltrateAdapter extends BaseAdapter {
        List<Item> items;

        public void setData(List<Item> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Item getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView nameTv;
            if (convertView == null) {
                convertView = LayoutInflater.from(MemberStatisticsAct.this).inflate(R.layout.item_insurnce_list_where, null);
                nameTv = (TextView) convertView.findViewById(R.id.item_ins_list_where_tv);
                convertView.setTag(nameTv);
            } else {
                nameTv = (TextView) convertView.getTag();
            }
            Item item = getItem(position);
            nameTv.setText(item.value);
            nameTv.setSelected(item.isSelect);
            return convertView;
        }
    }
}
