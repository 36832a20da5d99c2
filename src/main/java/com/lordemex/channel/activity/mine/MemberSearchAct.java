/*
 * Searches members by a typed keyword and lists the results, and tapping a result opens that
 * member's message page. A search starts when the keyboard's done or search action fires in the
 * text field, which calls requestSearchResult. Its callback replaces insGoods with the response,
 * and initAdapter pushes that list into a single reused adapter. insGoods is shared by the
 * callback, the adapter and onItemClick, so the click bounds check reads the latest result.
 */
package com.lordemex.channel.activity.mine;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.http.api.InsApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * description:会员搜索
 */

public class MemberSearchAct extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    public static final String SEARCH_MESSAGE = "SEARCH_MESSAGE";
    private PullToRefreshListView listView;
    private MemberAdapter adapter;
    private DefaultView defaultView;
    private boolean isRefresh = false;
    /**
     * Page number sent with each search; an empty response past page 1 steps it back by one.
     */
    private int currPage = 1;
    private EditText searchEt;
    private LinearLayout searchView;
    /**
     * Current result list; it is replaced, not appended to, by every non-empty response and by an
     * empty first-page response.
     */
    private List<Goods> insGoods = new ArrayList<>();
    private InputMethodManager imm;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_member_search);
        listView = (PullToRefreshListView) findViewById(R.id.act_customer_list_view);
        // Pulling is disabled, so the list is not refreshed by gesture and searches start from the
        // editor action.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        defaultView = (DefaultView) findViewById(R.id.act_customer_default_view);
        searchEt = (EditText) findViewById(R.id.act_member_search_et);
        // Focus goes to the field first so that showKeyBox has a view to open the soft keyboard
        // for.
        searchEt.requestFocus();
        searchEt.setOnEditorActionListener(actionListener);
        searchView = (LinearLayout) findViewById(R.id.act_search_layout);
        showKeyBox();
        findViewById(R.id.act_member_search_cancel_tv).setOnClickListener(this);
    }

    /**
     * Sends the keyword to the member list request for currPage, with the other filter arguments
     * left empty. Any refresh indicator is stopped both before the call and when a result arrives.
     */
    public void requestSearchResult(String message) {
        listView.onRefreshComplete();
        InsApi.memberList("", "", message, "", "", currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                List<Goods> goods = (List<Goods>) obj;
                UIUtils.dismissLoadingDialog();
                // A non-empty result shows the list area, hides the default view and becomes the
                // new list.
                if (goods.size() > 0) {
                    searchView.setVisibility(View.VISIBLE);
                    defaultView.setVisibility(View.GONE);
                    if (insGoods != null) {
                        insGoods.clear();
                    }
                    insGoods = goods;
                    initAdapter();
                } else {
                    //控制分页
                    if (currPage == 1) {
                        searchView.setVisibility(View.GONE);
                        defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
                        if (insGoods != null) {
                            insGoods.clear();
                        }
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
                // The callback's base failure handling runs first; only error code -11 also
                // switches the default view to its no-network state.
                super.onFail(ret, msg);
                if (ret == -11) {
                    defaultView.showView(DefaultView.DEFAULT_NO_NETWORK);
                }
            }
        });
    }

    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // 6 and 3 are the IME done and search actions; returning false leaves the editor's
            // default handling of the action in place.
            if ((actionId == 6) || (actionId == 3)) {
                //搜索功能
                String msg = searchEt.getText().toString().trim();
                requestSearchResult(msg);
                UIUtils.hideKeypad(MemberSearchAct.this, searchEt);
            }
            return false;
        }
    };

    /**
     * Creates and attaches the adapter once; later calls give it the current insGoods and tell the
     * list to redraw.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new MemberAdapter();
            adapter.setDate(insGoods, MemberSearchAct.this);
            listView.setAdapter(adapter);
        } else {
            adapter.setDate(insGoods, MemberSearchAct.this);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_member_search_cancel_tv:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views added by the pull-to-refresh list shift positions: with one header,
        // position 1 is item 0. The range check drops taps on headers or footers.
        int p = position - listView.getRefreshableView().getHeaderViewsCount();//防止下拉刷新headerView遮挡
        if (p >= 0 && p < insGoods.size()) {
            Goods goods = insGoods.get(p);
            // A tap on the signed-in user's own entry opens the page without an id extra; any
            // other member's mid is passed as MY_MESSAGE_ID.
            if (App.getsInstance().getUser_2().mid.equals(goods.mid)) {
                startActivity(new Intent(this, MyMessageAct.class));
            } else {
                startActivity(new Intent(this, MyMessageAct.class).putExtra("MY_MESSAGE_ID", goods.mid));
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        String msg = searchEt.getText().toString().trim();
        requestSearchResult(msg);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    /**
     * Fetches the input method service once and forces the soft keyboard open for the search
     * field.
     */
    private void showKeyBox() {
        if (imm == null) {
            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        imm.showSoftInput(searchEt, InputMethodManager.SHOW_FORCED);
    }
}
