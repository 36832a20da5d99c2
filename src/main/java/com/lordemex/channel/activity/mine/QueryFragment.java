/*
 * Shows one list page with pull-to-refresh at both ends. onCreateView inflates the layout and
 * wires the list and the empty-state view, and onActivityCreated triggers the first load. Each
 * pull gesture updates the paging fields and then calls requestQueryList. That call creates the
 * adapter once, notifies it on later calls, and ends the refresh indicator. QueryAdapter always
 * reports ten rows, each built from the item layout.
 */
package com.lordemex.channel.activity.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseFragment;
import com.lordemex.channel.view.DefaultView;

@SuppressLint("ValidFragment")
public class QueryFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	private View baseView;
	private DefaultView defaultView;
	private PullToRefreshListView queryListView;
	private QueryAdapter adapter;
	/**
	 * Set to true on pull-down (reload from the start) and false on pull-up (load the next page).
	 */
	private boolean isRefresh = false;
	/**
	 * One-based page number that pull-down resets to 1 and pull-up increments.
	 */
	private int currPage = 1;
	/**
	 * Set only by the one-argument constructor; QueryAct passes 1 to 4, and the no-argument
	 * constructor leaves it at 0.
	 */
	private int page;

	public QueryFragment() {
	}

	@SuppressLint("ValidFragment")
	public QueryFragment(int page) {
		this.page = page;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		baseView = inflater.inflate(R.layout.fragment_query_list, null);
		initView();
		return baseView;
	}

	private void initView() {
		queryListView = (PullToRefreshListView) baseView
				.findViewById(R.id.fragment_query_list_view);
		queryListView.setOnItemClickListener(this);
		queryListView.setOnRefreshListener(this);
		// BOTH enables pull-down and pull-up, which arrive at onPullDownToRefresh and
		// onPullUpToRefresh.
		queryListView.setMode(PullToRefreshBase.Mode.BOTH);
		defaultView = (DefaultView) baseView
				.findViewById(R.id.fragment_query_default_view);
		defaultView.showView(DefaultView.DEFAULT_NULL_ORDER);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading waits until here, after onCreateView has assigned queryListView.
		initData();
	}
	private void initData() {
		requestQueryList();
	}
	private void requestQueryList() {
		initAdapter();
		// Ends the refresh animation after each request so the indicator does not stay on screen.
		queryListView.onRefreshComplete();
	}
	private void initAdapter() {
		// The first call attaches the adapter, and later calls only notify it so the list re-reads
		// its rows.
		if (adapter == null) {
			adapter = new QueryAdapter();
			queryListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		isRefresh = true;
		currPage = 1;
		requestQueryList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		isRefresh = false;
		currPage++;
		requestQueryList();
	}

	public class QueryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count is fixed at 10 whatever the value of currPage.
			return 10;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(QueryFragment.this.getActivity()).inflate(R.layout.item_query_view, null);
				TextView text=(TextView)convertView.findViewById(R.id.fragment_query_item_tv);
				// The row's TextView is kept in the tag so a recycled row can get it back without
				// calling findViewById again.
				convertView.setTag(text);
			} else {
			TextView tag=	(TextView) convertView.getTag();
			}
			return convertView;
		}

	}

}
