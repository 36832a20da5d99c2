/*
 * Lists insurance orders of one status in a pull-to-refresh list, loading pages through
 * InsApi.orderList. The status arrives through the constructor's arguments and is read back in
 * onCreateView. The first page loads once the activity is created; after that, a pull down reloads
 * page 1 and a pull up requests the next page. The shared callback replaces or extends insOrders
 * depending on isRefresh and updates a footer that shows the row count. It also shows the
 * empty-order view when page 1 is empty and passes the list to one lazily created IOrderAdapter.
 */
package com.lordemex.channel.activity.mine.insorder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseFragment;
import com.lordemex.channel.bean.entity.InsOrder;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.http.api.InsApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 保险订单类型
 */
@SuppressLint("ValidFragment")
public class InsuranceFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private PullToRefreshListView orderListView;
    private DefaultView defaultView;
    private List<InsOrder> insOrders = new ArrayList<>();
    private IOrderAdapter listAdapter;
    /**
     * Starts false, so the first load appends to the initially empty list, which gives the same
     * rows a replace would.
     */
    private boolean isRefresh = false;
    /**
     * orderStatue selects which orders InsApi.orderList returns. currPage is one-based and moves
     * with pull up, empty pages and failed loads.
     */
    private int orderStatue, currPage = 1;
    private View baseView;
    private View footView;
    private TextView footTv;

    /**
     * No-argument constructor; orderStatue is filled later from the arguments in onCreateView.
     */
    public InsuranceFragment() {
    }

    /**
     * Each instance gets its order status through this constructor, which is why the ValidFragment
     * lint check is suppressed. It keeps the status in the arguments, which a rebuilt fragment reads.
     */
    @SuppressLint("ValidFragment")
    public InsuranceFragment(int statue) {
        this.orderStatue = statue;
        Bundle args = new Bundle();
        args.putInt("orderStatue", statue);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        orderStatue = getArguments().getInt("orderStatue");
        baseView = inflater.inflate(R.layout.fragment_order_list, null);
        initView();
        return baseView;
    }

    private void initView() {
        orderListView = (PullToRefreshListView) baseView.findViewById(R.id.fragment_order_list_view);
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_message_view, null);
        // The footer goes on the inner ListView so it sits below the last order and can show the
        // count; its image is hidden below.
        orderListView.getRefreshableView().addFooterView(footView);
        orderListView.setOnItemClickListener(this);
        orderListView.setOnRefreshListener(this);
        orderListView.setMode(PullToRefreshBase.Mode.BOTH);
        defaultView = (DefaultView) baseView.findViewById(R.id.default_view);
        footTv = (TextView) footView.findViewById(R.id.message_act_foot_tex);
        footView.findViewById(R.id.message_act_foot_img).setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        requestOrderList();
    }


    /**
     * 保险订单
     */

    private void requestOrderList() {
        InsApi.orderList(orderStatue, currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                orderListView.onRefreshComplete();
                List<InsOrder> msg = (List<InsOrder>) obj;
                UIUtils.dismissLoadingDialog();
                if (msg.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                    footView.setVisibility(View.VISIBLE);
                    // On refresh the count is this page's size. On load-more it is overwritten
                    // below with the total, e.g. 10 existing rows plus a page of 10 shows 共20条数据.
                    footTv.setText("共" + msg.size() + "条数据");
                    if (isRefresh) {
                        // 刷新时先清空数据，然后添加数据
                        if (insOrders != null) {
                            insOrders.clear();
                        }
                        insOrders = msg;
                    } else {
                        // 加载
                        insOrders.addAll(msg);
                        footTv.setText("共" + insOrders.size() + "条数据");
                    }
                    adapterData();
                } else {
                    // An empty page 1 hides the footer, shows the empty-order view and clears the
                    // adapter's rows.
                    if (currPage == 1) {
                        footView.setVisibility(View.GONE);
                        defaultView.showView(DefaultView.DEFAULT_NULL_ORDER);
                        if (insOrders != null) {
                            insOrders.clear();
                        }
                        insOrders = msg;
                        adapterData();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        // Undoes the pull-up increment: if page 4 is empty, currPage drops back to
                        // 3 and the next pull up asks for page 4 again.
                        currPage--;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                orderListView.onRefreshComplete();
                // A failed load-more undoes the increment, so the next pull asks for the same page.
                if (!isRefresh && currPage > 1)
                    currPage--;
            }
        });
    }

    private void adapterData() {
        if (listAdapter == null) {
            listAdapter = new IOrderAdapter(getActivity());
            // The status is passed along with the list on every call. Later calls are still needed
            // because a refresh replaces the insOrders reference.
            listAdapter.setInsOrders(insOrders, orderStatue);
            orderListView.setAdapter(listAdapter);
        } else {
            listAdapter.setInsOrders(insOrders, orderStatue);
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        // 重新加载
        currPage = 1;
        requestOrderList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        // pull up... 分页加载
        ++currPage;
        requestOrderList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views, so they are subtracted. A footer tap then maps to
        // index insOrders.size() and fails the check below: with one header and 10 orders, the
        // footer arrives as 11, becomes 10 and is ignored.
        position = position - orderListView.getRefreshableView().getHeaderViewsCount();
        if (position < insOrders.size()) {
            startActivity(new Intent(getActivity(), H5Act.class).putExtra("url", insOrders.get(position).url));
        }
    }
}
