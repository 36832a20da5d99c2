/*
 * Searches customers by keyword and shows the matches in a paged pull-to-refresh list, with the
 * same footer count and empty-state handling as the customer list screen. Nothing loads when the
 * screen opens. A search starts only when the keyboard's Done or Search action fires. That action
 * stores the trimmed keyword in searchMsg and requests page 1 in replace mode. Pull-down and
 * pull-up then reuse searchMsg, setting isRefresh and currPage before requestSearchResult reads
 * them in its callback.
 */
package com.lordemex.channel.activity.mine;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.green.dao.Customer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.http.api.CustomerApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class CustomerManageSearchAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    private PullToRefreshListView listView;
    private EditText searchEt;
    private CustomerAdapter adapter;
    private View footView;
    private TextView footTv;
    private List<Customer> customersList = new ArrayList<>();
    private DefaultView defaultView;
    /**
     * Keyword sent with every page request. It stays empty until the first search, so a pull
     * before any search asks for the unfiltered list.
     */
    private String searchMsg = "";
    /**
     * True makes the next successful response replace the list, and false appends it. The editor
     * action and pull-down set it to true, and pull-up sets it to false.
     */
    private boolean isRefresh = false;
    private int currPage = 1;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_customer_manage_search);
        listView = (PullToRefreshListView) findViewById(R.id.act_customer_list_view);
        listView.getRefreshableView().addFooterView(footView = LayoutInflater.from(this).inflate(R.layout.item_my_message_view, null));
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        defaultView = (DefaultView) findViewById(R.id.act_customer_default_view);
        searchEt = (EditText) findViewById(R.id.act_custom_search_cancel_et);
        searchEt.setOnEditorActionListener(actionListener);
        // Taps on the cancel text reach this activity's onClick, which leaves the screen.
        findViewById(R.id.custom_search_cancel_tv).setOnClickListener(this);
        footTv = (TextView) footView.findViewById(R.id.message_act_foot_tex);
        footView.findViewById(R.id.message_act_foot_img).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // Only the base class runs here, so no request is made until the user submits a search.
        super.initData();
    }


    private void requestSearchResult() {
        // searchMsg and currPage are read when the request is sent. isRefresh is read inside the
        // callback when the response arrives.
        CustomerApi.list(searchMsg, currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                List<Customer> dataList = (List) obj;
                if (dataList.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                    footView.setVisibility(View.VISIBLE);
                    footTv.setText("共" + dataList.size() + "条数据");
                    // Replace mode, used by a new search or a pull-down: the previous results are
                    // emptied and the field then points at the response list.
                    if (isRefresh) {
                        if (customersList != null) {
                            customersList.clear();
                        }
                        customersList = dataList;
                    } else {
                        customersList.addAll(dataList);
                        // For example, 20 matches shown plus a page of 8 gives a footer total of
                        // 28.
                        footTv.setText("共" + customersList.size() + "条数据");
                    }
                    initAdapter();
                } else { //当前值为0的时候
                    // An empty first page means nothing matched the keyword, so the "no customer
                    // info" view is shown. An empty later page only ends paging.
                    if (currPage == 1) {  //第一页的时候,加载更多的时候 不计入
                        footView.setVisibility(View.GONE);
                        defaultView.showView("暂时没有客户信息", R.mipmap.bg_customer_null_icon);
                        if (customersList != null) {
                            customersList.clear();
                        }
                        customersList = dataList;
                        initAdapter();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        // Undoes the pull-up increment so the same page is asked for again next
                        // time.
                        currPage -= 1;
                    }
                }
            }


            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                // Any failed pull-up lowers currPage by one, back to the page that last loaded.
                // Refresh and search failures leave it at 1.
                if (!isRefresh) {
                    currPage -= 1;
                }
                // Code -11 is handled as "no network" and shows the offline default view.
                if (ret == -11) {
                    defaultView.showView(DefaultView.DEFAULT_NO_NETWORK);
                }
            }
        });


    }

    private void initAdapter() {
        if (adapter == null) {
            adapter = new CustomerAdapter();
            // The adapter is built once and reused. This screen passes false where the list screen
            // passes true.
            adapter.setCustomer(customersList, this, false);
            listView.setAdapter(adapter);
        } else {
            adapter.setCustomer(customersList, this, false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.custom_search_cancel_tv) {
            onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header rows added by the pull-to-refresh view are subtracted. The size check skips
        // taps on the footer row.
        int p = position - listView.getRefreshableView().getHeaderViewsCount();
        if (customersList.size() > p) {
            Customer custom = customersList.get(p);
            startActivity(new Intent(this, CustomerInfoAct.class).putExtra("CUSTOMER_PARAM", custom));
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        currPage = 1;
        requestSearchResult();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        currPage++;
        requestSearchResult();
    }

    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Done and Search IME actions start a search. Other editor actions are
            // ignored.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The keyword is trimmed, so "  abc " searches for "abc".
                searchMsg = searchEt.getText().toString().trim();
                isRefresh = true;
                currPage = 1;
                requestSearchResult();
                // The keypad is hidden after the request has been sent.
                UIUtils.hideKeypad(CustomerManageSearchAct.this, searchEt);
            }

            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            return false;
        }
    };
}
