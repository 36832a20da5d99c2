/*
 * Fetches pages of goods from MarketApi for the current filter string and shows them in a pull
 * list; pull-down and every search or filter change reload from FIRST_ID, and pull-up asks for the
 * page after the last goods id. selected holds the chosen values per filter name: it is parsed
 * from EXTRA_FILTERS at start and rebuilt from the panel's check boxes on submit. buildFilters
 * joins selected with the live search text for every request. The panel is built once
 * market/filters answers, and optionBoxes holds its boxes in the same order as filters.
 */
package com.lordemex.channel.activity.mall;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.mall.goods.GoodsAct;
import com.lordemex.channel.activity.mall.goods.GoodsListAdapter;
import com.lordemex.channel.bean.entity.Filter;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.http.api.MarketApi;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.XLog;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品列表: market/list for a filter string ("name=v1,v2&name2=v" plus "keyword=text" from the
 * search box), paged by the last goods id. EXTRA_FILTERS gives the first filters; the filter panel
 * (market/filters) and the search box change them.
 */
public class MallListAct extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2 {

    /**
     * Same "name=v1,v2&name2=v" form that buildFilters produces; a keyword pair moves into the
     * search box instead.
     */
    public static final String EXTRA_FILTERS = "EXTRA_FILTERS";
    /**
     * Filter name of the search text, used both when parsing EXTRA_FILTERS and when building the
     * request.
     */
    public static final String KEY_KEYWORD = "keyword";
    /** last_id of the first page. */
    private static final String FIRST_ID = "0";

    private EditText searchEt;
    private PullToRefreshListView listView;
    private DefaultView emptyView;
    private DefaultView networkView;
    private View filterPanel;
    private LinearLayout optionLl;

    private GoodsListAdapter adapter;
    /**
     * The adapter holds this same instance, so pages are cleared and appended in place.
     */
    private List<Goods> goodsList = new ArrayList<>();
    /**
     * Replaced by the server reply; applyFilters pairs it with optionBoxes by index, so both must
     * come from the same initFilterOptions run.
     */
    private List<Filter> filters = new ArrayList<>();
    /** Selected values per filter name, in the order they were chosen. */
    private Map<String, List<String>> selected = new LinkedHashMap<>();
    /** The check boxes of the panel, one list per filter. */
    private List<List<CheckBox>> optionBoxes = new ArrayList<>();

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_mall_list);
        searchEt = (EditText) findViewById(R.id.act_mall_list_search_et);
        listView = (PullToRefreshListView) findViewById(R.id.act_mall_lv);
        emptyView = (DefaultView) findViewById(R.id.act_mall_list_search_default_tv);
        networkView = (DefaultView) findViewById(R.id.act_mall_list_default_network_tv);
        filterPanel = findViewById(R.id.view_mall_list_filter);
        optionLl = (LinearLayout) findViewById(R.id.view_mall_list_filter_option_ll);
        Button submitBtn = (Button) findViewById(R.id.view_mall_list_filter_submit_btn);

        // Both ways are active: down reloads page one, up loads the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        adapter = new GoodsListAdapter(this);
        adapter.setGoodses(goodsList);
        listView.setAdapter(adapter);

        submitBtn.setOnClickListener(this);
        // A tap on the dimmed panel background closes the panel.
        filterPanel.setOnClickListener(this);
        // Taps inside the panel's content must not close it.
        findViewById(R.id.view_mall_list_filter_layout).setOnClickListener(null);
        // Tapping the network error view retries the first page.
        networkView.setOnClickListener(this);

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Covers the keyboard's search and done actions and a hardware Enter; the key-up
                // event returns false, so one press searches once.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    hideKeypad();
                    refresh();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("商品列表");
        registerTitleBack();
        registerTitleRightText("筛选", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title button toggles the panel open and shut.
                showFilterPanel(filterPanel.getVisibility() != View.VISIBLE);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Parsed before the first request, because requestList reads the search box through
        // buildFilters.
        parseFilters(getIntent().getStringExtra(EXTRA_FILTERS));
        // The keyword is taken out of selected so it isn't sent twice; only the first value is
        // used, so "keyword=a,b" puts "a" in the box and drops "b".
        List<String> keyword = selected.remove(KEY_KEYWORD);
        if (keyword != null && keyword.size() > 0) {
            searchEt.setText(keyword.get(0));
        }
        // One dialog for the first list request, dismissed in its onSuccess; requestFilters
        // doesn't touch it.
        UIUtils.showLoadingDialog(this);
        requestList(FIRST_ID);
        requestFilters();
    }

    /** Reads "name=v1,v2&name2=v" into selected. */
    private void parseFilters(String text) {
        selected.clear();
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            // Skips pairs with no "=" and pairs with an empty name such as "=x".
            if (eq <= 0) {
                continue;
            }
            List<String> values = new ArrayList<>();
            // Empty values are dropped: "color=red,,blue" gives [red, blue], and "size=" gives no
            // entry at all.
            for (String value : pair.substring(eq + 1).split(",")) {
                if (value.length() > 0) values.add(value);
            }
            if (values.size() > 0) {
                // A name that appears twice keeps only its later values.
                selected.put(pair.substring(0, eq), values);
            }
        }
    }

    /** The filters param: the selected values and the search text. */
    private String buildFilters() {
        // E.g. selected {color=[red, blue], size=[L]} with search text "shoe" gives
        // "color=red,blue&size=L&keyword=shoe"; values are joined as they are.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : selected.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(entry.getKey()).append('=');
            for (int i = 0; i < entry.getValue().size(); i++) {
                if (i > 0) sb.append(',');
                sb.append(entry.getValue().get(i));
            }
        }
        // Read on every request, so a next page uses whatever the box holds at that moment, even
        // text not yet submitted.
        String keyword = searchEt.getText().toString().trim();
        if (keyword.length() > 0) {
            if (sb.length() > 0) sb.append('&');
            sb.append(KEY_KEYWORD).append('=').append(keyword);
        }
        return sb.toString();
    }

    private void refresh() {
        requestList(FIRST_ID);
    }

    private void requestList(final String lastId) {
        MarketApi.getMarketList(buildFilters(), lastId, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.dismissLoadingDialog();
                listView.onRefreshComplete();
                networkView.setVisibility(View.GONE);
                List<Goods> result = (List<Goods>) obj;
                // The first page is recognised by its lastId alone.
                boolean first = FIRST_ID.equals(lastId);
                if (first) {
                    goodsList.clear();
                } else if (result.size() == 0) {
                    UIUtils.toastShort("无更多数据");
                }
                goodsList.addAll(result);
                adapter.notifyDataSetChanged();
                if (goodsList.size() == 0) {
                    emptyView.showView(DefaultView.DEFAULT_NULL_DATA);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                // Base failure handling runs first.
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                // With goods already shown, a failed refresh or next page keeps them and only
                // stops the spinner; the network view appears only for an empty list.
                if (goodsList.size() == 0) {
                    emptyView.setVisibility(View.GONE);
                    networkView.showView(DefaultView.DEFAULT_NO_NETWORK);
                }
            }
        });
    }

    private void requestFilters() {
        MarketApi.filters(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The panel is rebuilt from the new list, resetting optionBoxes to match it.
                filters = (List<Filter>) obj;
                initFilterOptions();
            }

            @Override
            public void onFail(int ret, String msg) {
                // Only logged; filters stays empty, so showFilterPanel refuses to open the panel.
                XLog.e("filters fail " + ret + " " + msg);
            }
        });
    }

    /** One titled group of check boxes per filter, four to a row. */
    private void initFilterOptions() {
        // Cleared first so a rebuild never leaves old boxes that applyFilters would read.
        optionLl.removeAllViews();
        optionBoxes.clear();
        int pad = SizeUtils.dip2px(10);
        for (final Filter filter : filters) {
            TextView titleTv = new TextView(this);
            titleTv.setText(filter.title);
            titleTv.setTextColor(0xff333333);
            titleTv.setPadding(pad, pad, pad, pad / 2);
            optionLl.addView(titleTv);

            final List<CheckBox> boxes = new ArrayList<>();
            // Boxes start checked from selected, which at this point holds the values parsed from
            // EXTRA_FILTERS.
            List<String> chosen = selected.get(filter.name);
            LinearLayout row = null;
            int count = filter.items == null ? 0 : filter.items.size();
            for (int i = 0; i < count; i++) {
                Filter.FilterItem item = filter.items.get(i);
                // A new row every four items: items 0 to 3 go in the first row, 4 to 7 in the
                // second.
                if (i % 4 == 0) {
                    row = new LinearLayout(this);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setPadding(pad, 0, pad, 0);
                    optionLl.addView(row);
                }
                final CheckBox box = new CheckBox(this);
                box.setText(item.title);
                // The tag carries the value that applyFilters reads back into selected.
                box.setTag(item.value);
                box.setChecked(chosen != null && chosen.contains(item.value));
                // Zero width with weight 1 makes the four slots of a row share its width equally.
                box.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // An exclusive filter keeps at most one value.
                        if (isChecked && isExclusive(filter)) {
                            // Unchecking the others fires their listeners with false, which change
                            // nothing further.
                            for (CheckBox other : boxes) {
                                if (other != box) other.setChecked(false);
                            }
                        }
                    }
                });
                boxes.add(box);
                row.addView(box);
            }
            // Pads the last row so the boxes keep their width.
            for (int i = count % 4; i > 0 && i < 4; i++) {
                View space = new View(this);
                space.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1));
                row.addView(space);
            }
            optionBoxes.add(boxes);
        }
    }

    private static boolean isExclusive(Filter filter) {
        // Only "1" or "true" marks a filter exclusive; any other value, null included, allows
        // several choices.
        return "1".equals(filter.exclusive) || "true".equals(filter.exclusive);
    }

    /** Takes the checked boxes as the new selection. */
    private void applyFilters() {
        selected.clear();
        // optionBoxes.get(i) holds the boxes of filters.get(i); bounding by both sizes stops a
        // mismatch from throwing.
        for (int i = 0; i < filters.size() && i < optionBoxes.size(); i++) {
            List<String> values = new ArrayList<>();
            for (CheckBox box : optionBoxes.get(i)) {
                if (box.isChecked()) values.add((String) box.getTag());
            }
            // A filter with nothing checked disappears from the request string.
            if (values.size() > 0) {
                selected.put(filters.get(i).name, values);
            }
        }
    }

    private void showFilterPanel(boolean show) {
        // Opening needs loaded filters; closing is always allowed.
        if (show && filters.size() == 0) {
            UIUtils.toastShort("暂无筛选条件");
            return;
        }
        filterPanel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void hideKeypad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.view_mall_list_filter_submit_btn:
                applyFilters();
                showFilterPanel(false);
                // Explicit reloads show the dialog; pull refreshes rely on the list's own spinner.
                UIUtils.showLoadingDialog(this);
                refresh();
                break;
            case R.id.view_mall_list_filter:
                showFilterPanel(false);
                break;
            case R.id.act_mall_list_default_network_tv:
                UIUtils.showLoadingDialog(this);
                refresh();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count header rows, so they are subtracted before indexing goodsList.
        int pos = position - listView.getRefreshableView().getHeaderViewsCount();
        if (pos >= 0 && pos < goodsList.size()) {
            // The Goods object is passed whole, so it must be Parcelable or Serializable for
            // putExtra.
            startActivity(new Intent(this, GoodsAct.class).putExtra("goods", goodsList.get(pos)));
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // With nothing loaded there is no last id, so pull-up loads the first page instead.
        if (goodsList.size() == 0) {
            refresh();
        } else {
            // The next page is keyed by the last shown item's id: if the last goods has id "57",
            // last_id "57" is sent.
            requestList(goodsList.get(goodsList.size() - 1).id);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open filter panel before it leaves the screen.
        if (filterPanel.getVisibility() == View.VISIBLE) {
            showFilterPanel(false);
            return;
        }
        super.onBackPressed();
    }
}
