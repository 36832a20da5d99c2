/*
 * Shows a paged, searchable list of insurance goods from InsApi.selectInslist and lets the user
 * pick up to three before returning. Pull-down and a keyboard search reset to page 1 and replace
 * the list, while pull-up requests the next page and appends it. Every request shares currPage,
 * isRefresh, keywrd and id, so each trigger must set them before calling requestData. Taps toggle
 * entries in searchMap, which the adapter also receives. The right title button returns the chosen
 * ids or, after confirmation, a result with no ids.
 */
package com.lordemex.channel.activity.mall.insurance;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.http.api.InsApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectInsuranceAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private BaseTitle titleView;
    private PullToRefreshListView listView;

    private DefaultView defaultView;

    /**
     * When true, the next non-empty response replaces insList instead of being appended to it.
     */
    private boolean isRefresh = false;
    /**
     * 1-based page number; it is stepped back when a load-more page comes back empty or fails, so
     * the next pull-up asks for the same page again.
     */
    private int currPage = 1;

    private List<Goods> insList = new ArrayList<>();

    private EditText searchEt;

    /**
     * Search keyword sent with every request; empty until the user searches.
     */
    private String keywrd = "";

    private InsuranceProductAdapter adapter;

    private StringBuilder sb = new StringBuilder();

    public static final String EXTRA_ID = "EXTRA_ID";

    /**
     * Stays null when the launching intent has no EXTRA_ID, and is passed to the API as is.
     */
    private String id;

    private boolean search = false;


    /**
     * Selected goods keyed by goods id and shared with the adapter. It is never cleared on refresh
     * or search, so selections made under an earlier keyword remain counted toward the limit of
     * three.
     */
    private Map<String, Goods> searchMap = new HashMap<>();

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_select_insurance);
        titleView = findViewById(R.id.title);
        listView = findViewById(R.id.act_select_insurance_list_view);
        // BOTH enables the pull-down (refresh) and pull-up (load more) callbacks below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        defaultView = findViewById(R.id.act_select_insurance_def_view);
        searchEt = findViewById(R.id.act_insurance_search_et);
        searchEt.setOnEditorActionListener(actionListener);
    }


    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("选择产品");
        titleView.getRightText().setTextColor(Color.parseColor("#528FEB"));
        registerTitleRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchMap.size() > 0) {
                    Intent intent = new Intent();
                    // sb is reused across clicks, so it is emptied first.
                    sb.setLength(0);
                    sb.append("&ins=");
                    for (Goods goods : searchMap.values()) {
                        sb.append(goods.id);
                        sb.append(",");
                    }
                    // The trailing comma is dropped: ids 7 and 9 give "&ins=7,9", in HashMap
                    // iteration order rather than tap order.
                    intent.putExtra("ins", sb.substring(0, sb.length() - 1));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // With nothing selected, the confirming button returns RESULT_OK without an
                    // "ins" extra; the null listener leaves the user on this screen.
                    UIUtils.alert(SelectInsuranceAct.this, "", "您未选择一款产品,确认现在分享资讯吗？", "现在分享", "继续选择", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, null);
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(EXTRA_ID)) {
            id = getIntent().getStringExtra(EXTRA_ID);
        }
        requestData();
    }

    private void requestData() {
        InsApi.selectInslist(id, keywrd, currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The spinner is stopped first so both pull directions end regardless of the
                // result.
                listView.onRefreshComplete();
                List<Goods> goods = (List<Goods>) obj;
                UIUtils.dismissLoadingDialog();
                if (goods.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if (isRefresh) {
                        if (insList != null) {
                            insList.clear();
                        }
                        // After a refresh insList becomes the response list itself, so initAdapter
                        // must rebind it.
                        insList = goods;
                    } else {
                        insList.addAll(goods);
                    }
                    initAdapter();
                } else {
                    // An empty first page shows the empty-data view and swaps in the empty list so
                    // old rows disappear.
                    if (currPage == 1) {
                        defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
                        if (insList != null) {
                            insList.clear();
                        }
                        insList = goods;
                        initAdapter();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        // Past the last page: if page 3 is empty, currPage returns to 2 and the
                        // next pull-up asks for 3 again.
                        currPage = currPage - 1;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                // Only a failed load-more is rolled back; refreshes already sit on page 1.
                if (!isRefresh && currPage > 1) {
                    currPage = currPage - 1;
                }
                // A ret of -11 switches the default view to its no-network state; other failures
                // leave the view unchanged.
                if (ret == -11) {
                    defaultView.showView(DefaultView.DEFAULT_NO_NETWORK);
                }
            }
        });
    }

    private void initAdapter() {
        if (adapter == null) {
            adapter = new InsuranceProductAdapter();
            // setData is called on both paths because insList may be a new object after a refresh.
            adapter.setData(this, insList, true, searchMap);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(this, insList, true, searchMap);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's header views count in position, so they are subtracted to index the adapter
        // data.
        int temp = position - listView.getRefreshableView().getHeaderViewsCount();
        if (searchMap.containsKey(adapter.getData().get(temp).id)) {
            searchMap.remove(adapter.getData().get(temp).id);
        } else {
            // Size above 2 means three are already chosen; the fourth tap only shows a toast and
            // changes nothing.
            if (searchMap.size() > 2) {
                UIUtils.toastShort("最多只能选择三份哦！");
                return;
            } else {
                searchMap.put(adapter.getData().get(temp).id, adapter.getData().get(temp));
            }
        }
        // The row flag is flipped after the map is updated, keeping the Goods object and searchMap
        // in step.
        adapter.getData().get(temp).isSelect = !adapter.getData().get(temp).isSelect;
        adapter.notifyDataSetChanged();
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

    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only Done or Search start a new query; returning false lets the editor still run its
            // default action.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                keywrd = searchEt.getText().toString().trim();
                isRefresh = true;
                // a new search starts from the first page
                currPage = 1;
                requestData();
                UIUtils.hideKeypad(SelectInsuranceAct.this, searchEt);
            }
            return false;
        }
    };

}
