/*
 * Shows the customer list as a paged pull-to-refresh list. A footer counts the loaded rows, and a
 * default view covers the empty and offline states. initData loads page 1. Pulling down resets to
 * page 1 and replaces the list, while pulling up moves currPage forward and appends. The callback
 * in requestData reads the shared isRefresh and currPage fields, so each pull handler sets them
 * before it calls requestData. Tapping a row opens that customer's detail screen, and the search
 * bar opens the search screen.
 */
package com.lordemex.channel.activity.mine;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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

public class CustomerManageListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private PullToRefreshListView listView;
    private CustomerAdapter adapter;
    private View footView;
    private TextView footTv;
    private DefaultView defaultView;
    /**
     * True means the next successful response replaces customersList, and false means it is
     * appended. The field starts false, so the first load from initData appends to the empty list.
     */
    private boolean isRefresh = false;
    /**
     * Page index sent to CustomerApi.list, starting at 1. Pull-up raises it before the request,
     * and it is lowered again when that page comes back empty or fails.
     */
    private int currPage = 1;
    private List<Customer> customersList = new ArrayList<>();

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_customer_manage_list);
        listView = (PullToRefreshListView) findViewById(R.id.act_customer_list_view);

        // The footer is added to the inner ListView and holds the row count text. Its image is
        // hidden further down.
        listView.getRefreshableView().addFooterView(footView = LayoutInflater.from(this).inflate(R.layout.item_my_message_view, null));
        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh respectively.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        defaultView = (DefaultView) findViewById(R.id.act_customer_default_view);
        footTv = (TextView) footView.findViewById(R.id.message_act_foot_tex);
        footView.findViewById(R.id.message_act_foot_img).setVisibility(View.GONE);
        findViewById(R.id.act_custom_search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CustomerManageListAct.this, CustomerManageSearchAct.class));
            }
        });
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("客户管理");
    }

    @Override
    protected void initData() {
        super.initData();
        requestData();
    }

    private void requestData() {
        // The empty keyword asks for the unfiltered list.
        CustomerApi.list("", currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The refresh spinner stops first, whether or not the page has rows.
                listView.onRefreshComplete();
                List<Customer> dataList = (List) obj;
                if (dataList.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                    footView.setVisibility(View.VISIBLE);
                    // Shows this page's size. In append mode the branch below overwrites it with
                    // the running total.
                    footTv.setText("共" + dataList.size() + "条数据");
                    if (isRefresh) {
                        if (customersList != null)
                            customersList.clear();
                        // In replace mode the old list is emptied and the field then points at the
                        // response list, so later appends go into that list.
                        customersList = dataList;

                    } else {
                        customersList.addAll(dataList);
                        // For example, with 20 rows shown and a page of 15 arriving, the footer
                        // reads a total of 35.
                        footTv.setText("共" + customersList.size() + "条数据");
                    }
                    initAdapter();
                } else { //当前值为0的时候
                    // An empty page 1 means there are no customers, so the empty-state view
                    // replaces the list. An empty later page only means the end was reached.
                    if (currPage == 1) {  //第一页的时候,加载更多的时候 不计入
                        footView.setVisibility(View.GONE);
                        defaultView.showView("暂时没有客户信息", R.mipmap.bg_customer_null_icon);
                        if (customersList != null)
                            customersList.clear();
                        customersList = dataList;
                        initAdapter();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        // Undoes the pull-up increment so the next pull-up asks for the same page
                        // again. For example, an empty page 3 leaves currPage at 2.
                        currPage -= 1;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
                // Rolls back a failed pull-up. The currPage > 1 test keeps the index at 1 or
                // above.
                if (!isRefresh && currPage > 1) {
                    currPage -= 1;
                }
                // This screen treats code -11 as "no network" and shows the offline default view.
                if (ret == -11) {
                    defaultView.showView(DefaultView.DEFAULT_NO_NETWORK);
                }
            }
        });

    }

    private void initAdapter() {
        // The adapter is created once. Later calls hand the current list to the same adapter and
        // notify it. This screen passes true, while the search screen passes false.
        if (adapter == null) {
            adapter = new CustomerAdapter();
            adapter.setCustomer(customersList, this, true);
            listView.setAdapter(adapter);
        } else {
            adapter.setCustomer(customersList, this, true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header rows added by the pull-to-refresh view, so the header
        // count is subtracted. The size check ignores taps on the footer row.
        int p = position - listView.getRefreshableView().getHeaderViewsCount();
        if (customersList.size() > p) {
            Customer custom = customersList.get(p);
            // The customer travels as an Intent extra under CUSTOMER_PARAM, so Customer must be
            // Parcelable or Serializable.
            startActivity(new Intent(this, CustomerInfoAct.class).putExtra("CUSTOMER_PARAM", custom));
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
}
