/*
 * Shows a paged, pull-to-refresh list of orders for one status code, loaded through OrderApi.
 * Pulling down resets to page 1 and replaces the list. Pulling up requests the next page and
 * appends it. The async callback then either replaces or appends the data, shows the empty view,
 * or steps the page back. Tapping a row opens OrderDetailAct with request code 3, and some
 * activity results trigger a fresh page-1 reload.
 */
package com.lordemex.channel.activity.mall.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseFragment;
import com.lordemex.channel.bean.entity.Order;
import com.lordemex.channel.http.api.OrderApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class OrderListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2 {

	private View baseView;
	private DefaultView defaultTv;
	private PullToRefreshListView orderListView;

	private List<Order> orders = new ArrayList<>();
	private OrderListAdapter listAdapter;
	/**
	 * Pull-up increments this before requesting, and onSuccess decrements it when a later page
	 * comes back empty, so it stays on the last page that had data.
	 */
	private int currPage = 1;
	private int orderStatue;
	/**
	 * Chooses between replace and append in onSuccess. It stays false until the first pull-down,
	 * so the initial load appends to the empty list.
	 */
	private boolean isRefresh;

	public OrderListFragment() {
	}

	@SuppressLint("ValidFragment")
	public OrderListFragment(int orderStatue) {
		this.orderStatue = orderStatue;
		Bundle args = new Bundle();
		args.putInt("orderStatue", orderStatue);
		setArguments(args);
	}



	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The status is read from the arguments rather than the field, because a fragment rebuilt
		// through the no-argument constructor only keeps its arguments.
		orderStatue = getArguments().getInt("orderStatue");
		baseView = inflater.inflate(R.layout.fragment_order_list, null);
		initView();
		return baseView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	private void initView() {
		orderListView = (PullToRefreshListView) baseView
				.findViewById(R.id.fragment_order_list_view);
		orderListView.setOnItemClickListener(this);
		orderListView.setOnRefreshListener(this);
		// BOTH enables the pull-down gesture for reload and the pull-up gesture for the next page.
		orderListView.setMode(PullToRefreshBase.Mode.BOTH);
		defaultTv = (DefaultView) baseView.findViewById(R.id.default_view);
		defaultTv.showView(DefaultView.DEFAULT_NULL_ORDER);
	}

	private void initData() {
		requestOrderList();
	}

	private void initAdapter() {
		if (listAdapter == null) {
			listAdapter = new OrderListAdapter(getActivity());
			// onSuccess may swap orders for a new list object, so the else branch must hand the
			// adapter the current list again before notifying.
			listAdapter.setList(orders);
			orderListView.setAdapter(listAdapter);
		} else {
			listAdapter.setList(orders);
			listAdapter.notifyDataSetChanged();
		}
	}

	private void requestOrderList() {
		OrderApi.orderList(orderStatue, currPage, new AsyncCallback() {

			@Override
			public void onSuccess(Object obj) {
				orderListView.onRefreshComplete();
				List<Order> orderRe = (List<Order>) obj;

				if (orderRe.size() > 0) {
					defaultTv.setVisibility(View.GONE);
					if (isRefresh) {
						if (orders != null)
							orders.clear();
						orders = orderRe;
					} else {
						orders.addAll(orderRe);
					}
					initAdapter();
				} else {
					// An empty page 1 means there are no orders, so the default view is shown and
					// the list is cleared. An empty later page, for example page 3, shows a toast
					// and resets currPage to 2, so the next pull-up asks for page 3 again.
					if (currPage == 1) {
						defaultTv.setVisibility(View.VISIBLE);
						if (orders != null)
							orders.clear();
						orders = orderRe;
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
				// Stops the refresh indicator on failure and leaves the current data and page
				// unchanged.
				orderListView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list view counts header rows in the position. With one header, a click at position 1
		// maps to order 0.
		position = position - orderListView.getRefreshableView().getHeaderViewsCount();
		if (orders.size() > position && 0 <= position) {
			startActivityForResult(
					new Intent(getActivity(), OrderDetailAct.class).putExtra("EXTRA_ORDER_ID",
							listAdapter.getItem(position).order_id),3);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		currPage = 1;
		isRefresh = true;
		orders.clear();
		requestOrderList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		currPage = currPage + 1;
		isRefresh = false;
		requestOrderList();
	}

	public void onRefresh() {
		onPullDownToRefresh(orderListView);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED. Request 2 cancelled only
		// sets the adapter's static isPay flag, and the other matching pairs reload from page 1.
		if(requestCode==2&&resultCode==-1){
			onPullDownToRefresh(orderListView);
		}
		if(requestCode==2&&resultCode==0){
			OrderListAdapter.isPay = true;
		}
		if(requestCode==3&&resultCode==1){
			onPullDownToRefresh(orderListView);
		}
		if(requestCode==0&&resultCode==-1){
			onPullDownToRefresh(orderListView);
		}
	}
}
