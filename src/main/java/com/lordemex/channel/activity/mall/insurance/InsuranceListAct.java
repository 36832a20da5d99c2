/*
 * Shows a paged list of insurance goods loaded through InsApi, with two filter dropdowns (category
 * and company) that share one GridView panel. initData reads an optional category from the intent,
 * starts the category and company lookups, and loads page one. A pull-down resets to page 1 and
 * replaces the list, while a pull-up moves to the next page and appends to it. onItemClick serves
 * both the goods list and the filter grid and uses isOpen to tell them apart: a tap with the panel
 * closed opens the goods URL in H5Act, and a tap with it open stores the choice, updates the
 * labels, hides the panel and reloads. cateId, companyId, currPage and isRefresh are shared state
 * that every request reads.
 */
package com.lordemex.channel.activity.mall.insurance;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.bean.entity.Item;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.http.api.InsApi;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.XLog;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class InsuranceListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    private PullToRefreshListView listView;
    private DefaultView defaultView;
    private InsAdapter insAdapter;
    private String TAG = "[InsuranceListAct]";
    /**
     * True while the current request is a pull-down reload, so onSuccess replaces insGoods instead
     * of appending to it; each refresh callback sets it before requesting.
     */
    private boolean isRefresh = false;
    /**
     * 1-based page index sent to InsApi.list. Load-more increments it before the request, and it
     * is stepped back when that page comes back empty or fails.
     */
    private int currPage = 1;
    private List<Goods> insGoods = new ArrayList<>();
    private List<Item> itemCompanys = new ArrayList<>();
    private List<Item> itemCates = new ArrayList<>();
    /**
     * Whichever of itemCates or itemCompanys the filter grid is showing. WhereAdapter reads only
     * this field, so it must be reassigned before the adapter is notified.
     */
    private List<Item> items = new ArrayList<>();

    private RelativeLayout itemLayout;
    private LinearLayout itemBgLayout;
    private GridView itemGridView;
    private TextView itemRightTv;
    private TextView itemLiftTv;

    /**
     * Indices into itemCates and itemCompanys of the chosen filters. Both start at 0, the first
     * entry, and keep their value across openings of the panel.
     */
    private int selectItem01 = 0;
    private int selectItem02 = 0;
    /**
     * Which dropdown is open: 0 for the left (category) one, anything else for the right (company)
     * one. It picks which index a grid tap updates and which one WhereAdapter highlights.
     */
    private int curItem = 0;

    /**
     * Both the goods list and the grid use this activity as their click listener, so this flag is
     * how onItemClick tells their taps apart. The fade-out callback also checks it, so reopening
     * during the fade keeps the panel visible.
     */
    public boolean isOpen = false;
    public static final String EXTRA_CATE_TYPE = "EXTRA_CATE_TYPE";
    public String cateId = "";
    public String companyId = "";

    @Override
    public void initView() {
        setContentView(R.layout.act_insurance_list);
        listView = (PullToRefreshListView) findViewById(R.id.act_insurance_list_view);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        defaultView = (DefaultView) findViewById(R.id.act_insurance_def_view);

        itemLayout = (RelativeLayout) findViewById(R.id.act_insurance_where_layout);
        itemBgLayout = (LinearLayout) findViewById(R.id.act_insurance_bg);
        itemGridView = (GridView) findViewById(R.id.act_insurance_grid_view);
        itemGridView.setOnItemClickListener(this);

        findViewById(R.id.act_select_lift_layout).setOnClickListener(this);
        findViewById(R.id.act_select_right_layout).setOnClickListener(this);

        itemLiftTv = (TextView) findViewById(R.id.act_select_lift_tv);
        itemRightTv = (TextView) findViewById(R.id.act_select_right_tv);
        itemBgLayout.setOnClickListener(this);

        // These are the same values hideWhereLayout animates to, so the panel starts closed: a
        // transparent background and a grid shifted 200dp up, ready for showWhereLayout to slide
        // it down.
        itemBgLayout.setAlpha(0);
        itemGridView.setTranslationY(-SizeUtils.dip2px(200));
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("保险");
    }

    @Override
    public void initData() {
        // The extra is split on '=' and the second piece becomes cateId; for "cate=12" that is
        // "12". If there is no '=', index 1 throws and the catch leaves cateId empty.
        if (getIntent().hasExtra(EXTRA_CATE_TYPE)) {
            String cate = getIntent().getStringExtra(EXTRA_CATE_TYPE);
            XLog.d(TAG, cate);
            try {
                cateId = cate.split("=")[1];
                XLog.d(TAG, cateId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The three requests run independently. requestData uses cateId at once, while requestCate
        // may finish later and only then maps cateId to a grid index and a label.
        requestCompany();
        requestCate();
        requestData(cateId, companyId);
    }

    /**
     * Creates and attaches InsAdapter on the first call. Later calls pass in the current insGoods,
     * which may be a new list object after a refresh, and then notify.
     */
    private void initAdapter() {
        if (insAdapter == null) {
            insAdapter = new InsAdapter(this);
            insAdapter.setInsGoods(insGoods);
            listView.setAdapter(insAdapter);
        } else {
            insAdapter.setInsGoods(insGoods);
            insAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isOpen) {
            // Subtracts the header views to turn the list position into an index into insGoods;
            // with one header, position 1 maps to index 0. The check then requires both p >= 0 and
            // position > 0 before indexing.
            int p = position - listView.getRefreshableView().getHeaderViewsCount();
            if (insGoods != null && insGoods.size() > 0 && p >= 0 && position > 0)
                startActivity(new Intent(this, H5Act.class).putExtra("url", insGoods.get(p).goods_url));
        } else {
            // With the panel open, position indexes the list the grid is showing: itemCates when
            // curItem is 0, itemCompanys otherwise.
            if (curItem == 0) {
                selectItem01 = position;
            } else {
                selectItem02 = position;
            }
            hideWhereLayout();
            // Both filters are read back from their stored indices, not only the one tapped, so
            // cateId and companyId always match the labels. The size checks skip a list that has
            // not loaded yet, and an entry named "全部" gets a longer label.
            if (itemCates.size() > 0) {
                cateId = itemCates.get(selectItem01).id;
                if (itemCates.get(selectItem01).name.equals("全部")) {
                    itemLiftTv.setText("全部险种");
                } else {
                    itemLiftTv.setText(itemCates.get(selectItem01).name);
                }
            }
            if (itemCompanys.size() > 0) {
                companyId = itemCompanys.get(selectItem02).id;
                if (itemCompanys.get(selectItem02).name.equals("全部")) {
                    itemRightTv.setText("全部公司");
                } else {
                    itemRightTv.setText(itemCompanys.get(selectItem02).name);
                }
            }
            // Goes through the pull-down path so the filtered query restarts at page 1 and
            // replaces the list.
            onPullDownToRefresh(listView);
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        currPage = 1;
        requestData(cateId, companyId);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        // The page moves forward before the response arrives; onSuccess steps it back if the page
        // is empty, and onFail steps it back on failure.
        currPage++;
        requestData(cateId, companyId);
    }


    /**
     * 请求列表数据
     */
    private void requestData(String cateId, String companyId) {
        InsApi.list(cateId, companyId, currPage, new AsyncCallback() {

            @Override
            public void onSuccess(final Object obj) {
                listView.onRefreshComplete();
                // Unchecked cast: InsApi.list's callback is treated as always delivering a List of
                // Goods.
                List<Goods> goods = (List<Goods>) obj;
                UIUtils.dismissLoadingDialog();

                if (goods.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                    // A refresh swaps insGoods for the response list object, which is why
                    // initAdapter hands the reference to the adapter again.
                    if (isRefresh) {
                        if (insGoods != null)
                            insGoods.clear();
                        insGoods = goods;
                    } else {
                        insGoods.addAll(goods);
                    }
                    initAdapter();
                } else {
                    // An empty response on page 1 means the filter matched nothing, so the empty
                    // placeholder shows and the list is emptied. On a later page it means the end
                    // was reached: for example, an empty page 3 shows the toast and sets currPage
                    // back to 2, so the next pull-up asks for page 3 again.
                    if (currPage == 1) {
                        defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
                        if (insGoods != null)
                            insGoods.clear();
                        insGoods = goods;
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
                // A failed load-more undoes the increment, so the next pull asks for the same page.
                if (!isRefresh && currPage > 1)
                    currPage--;
                // Only ret -11 switches the placeholder to the no-network view; other failures
                // leave it as it is.
                if (ret == -11)
                    defaultView.showView(DefaultView.DEFAULT_NO_NETWORK);
            }
        });
    }

    /**
     * Replaces itemCompanys with the response; the right label is not touched here.
     */
    private void requestCompany() {
        InsApi.company(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                itemCompanys = (List<Item>) obj;
            }
        });
    }

    private void requestCate() {
        InsApi.cate(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                itemCates = (List<Item>) obj;
                // Finds the grid index of the category from the intent so the grid highlights it
                // and the left label names it. If no id matches, selectItem01 keeps its value of
                // 0.
                if (cateId != null && cateId.length() > 0) {
                    for (int i = 0; i < itemCates.size(); i++) {
                        if (cateId.equals(itemCates.get(i).id)) {
                            selectItem01 = i;
                            if (itemCates.get(selectItem01).name.equals("全部")) {
                                itemLiftTv.setText("全部险种");
                            } else {
                                itemLiftTv.setText(itemCates.get(selectItem01).name);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_select_lift_layout:
                showWhereLayout(0);
                break;
            case R.id.act_select_right_layout:
                showWhereLayout(1);
                break;
            // Tapping the dimmed background closes the panel without changing the filters or
            // reloading.
            case R.id.act_insurance_bg:
                hideWhereLayout();
                break;

            default:
                break;
        }
    }

    /**
     * Turns the chosen dropdown's label and arrow blue and resets the other one. It then makes the
     * panel visible, animates it in over 250ms and points the grid at the matching list. Switching
     * dropdowns while the panel is open just swaps the grid contents.
     */
    private void showWhereLayout(int item) {
        isOpen = true;
        curItem = item;
        if (item == 0) {
            itemLiftTv.setTextColor(getMyColor(this, R.color.text_color_blue));
            itemLiftTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_arrow_bule), null);
            itemRightTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_arrow_black), null);
            itemRightTv.setTextColor(getMyColor(this, R.color.text_color_3));
        } else {
            itemRightTv.setTextColor(getMyColor(this, R.color.text_color_blue));
            itemLiftTv.setTextColor(getMyColor(this, R.color.text_color_3));
            itemRightTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_arrow_bule), null);
            itemLiftTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_arrow_black), null);
        }

        itemLayout.setVisibility(View.VISIBLE);
        if (isOpen) {
            ViewPropertyAnimator.animate(itemBgLayout).setDuration(250).alpha(1).start();
            ViewPropertyAnimator.animate(itemGridView).setDuration(250).translationY(0).start();
        }
        initItemAdapter(item);
    }

    public void hideWhereLayout() {
        isOpen = false;
        itemRightTv.setTextColor(getMyColor(this, R.color.text_color_3));
        itemLiftTv.setTextColor(getMyColor(this, R.color.text_color_3));
        itemRightTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_arrow_black), null);
        itemLiftTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_arrow_black), null);
        // The panel is set GONE only when the fade ends, and only if it is still closed, so a late
        // callback cannot hide a panel that was reopened.
        ViewPropertyAnimator.animate(itemBgLayout).setDuration(250).alpha(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isOpen) {
                    itemLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        }).start();
        ViewPropertyAnimator.animate(itemGridView).setDuration(250).translationY(-SizeUtils.dip2px(200)).start();
    }

    /**
     * Both branches point items at the chosen list; the adapter is created and attached once, and
     * later calls only notify it. items holds a reference, so if requestCate or requestCompany
     * replaces its list, the grid shows the new one only after the next call here.
     */
    private void initItemAdapter(int item) {
        if (whereAdapter == null) {
            whereAdapter = new WhereAdapter();
            if (item == 0) {
                items = itemCates;
            } else {
                items = itemCompanys;
            }
            itemGridView.setAdapter(whereAdapter);
        } else {
            if (item == 0) {
                items = itemCates;
            } else {
                items = itemCompanys;
            }

            whereAdapter.notifyDataSetChanged();
        }
    }

    private WhereAdapter whereAdapter;

    /**
     * Draws items as text cells and highlights the cell at selectItem01 or selectItem02, depending
     * on curItem.
     */
    class WhereAdapter extends BaseAdapter {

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
            // The row's TextView is stored as the view tag, so a recycled row skips findViewById.
            TextView nameTv = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(InsuranceListAct.this).inflate(R.layout.item_insurnce_list_where, null);
                nameTv = (TextView) convertView.findViewById(R.id.item_ins_list_where_tv);
                convertView.setTag(nameTv);
            } else {
                nameTv = (TextView) convertView.getTag();
            }

            Item item = getItem(position);
            nameTv.setText(item.name);
            if (curItem == 0) {
                if (position == selectItem01) {
                    nameTv.setBackgroundResource(R.drawable.bg_corner_blue_and_line);
                    nameTv.setTextColor(getMyColor(InsuranceListAct.this, R.color.text_color_blue));
                } else {
                    nameTv.setBackgroundResource(R.drawable.bg_corner_hollow_gray_02);
                    nameTv.setTextColor(getMyColor(InsuranceListAct.this, R.color.text_color_3));
                }
            } else {
                if (position == selectItem02) {
                    nameTv.setBackgroundResource(R.drawable.bg_corner_blue_and_line);
                    nameTv.setTextColor(getMyColor(InsuranceListAct.this, R.color.text_color_blue));
                } else {
                    nameTv.setBackgroundResource(R.drawable.bg_corner_hollow_gray_02);
                    nameTv.setTextColor(getMyColor(InsuranceListAct.this, R.color.text_color_3));
                }
            }

            return convertView;
        }

    }

}
