/*
 * Lists, one page at a time, the likes the user received or the likes the user gave, selected by
 * supportStatue 1 or 2. The value is kept in the argument Bundle so onCreateView can read it back
 * after the system rebuilds the fragment through the empty constructor. Pull-down reloads page 1
 * and replaces the list; pull-up requests the next page and appends it. SupportAdapter reads
 * insOrders directly, so adapterData only needs to notify it after the list changes.
 */
package com.lordemex.channel.activity.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseFragment;
import com.lordemex.channel.bean.entity.Item;
import com.lordemex.channel.http.api.InsApi;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.channel.utils.TimeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

@SuppressLint("ValidFragment")
public class MySupportFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

	/** UI Views */
	private View baseView;
	private DefaultView defaultView;
	private SupportAdapter listAdapter;
	private PullToRefreshListView supportListView;

	/** Vars */
	private boolean isRefresh = false;
	/**
	 * 1-based page of the last request; rolled back when a later page comes back empty or fails.
	 */
	private int currPage = 1;
	/**
	 * Backing list for SupportAdapter; a refresh replaces it with the list object returned by the
	 * server.
	 */
	private List<Item> insOrders = new ArrayList<Item>();
	//1 谁赞过我  2 我赞过谁
	private int supportStatue;

	/**
	 * Used when the system restores the fragment; supportStatue then comes from the Bundle written
	 * by the other constructor.
	 */
	public MySupportFragment() {
	}

	@SuppressLint("ValidFragment")
	public MySupportFragment(int supportStatue) {
		this.supportStatue = supportStatue;
		Bundle args = new Bundle();
		args.putInt("supportStatue", supportStatue);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read from the arguments rather than trusting the field, which is lost when the fragment
		// is recreated.
		supportStatue = getArguments().getInt("supportStatue");
		baseView = inflater.inflate(R.layout.fragment_order_list, null);
		initView();
		return baseView;
	}

	private void initView() {
		supportListView = (PullToRefreshListView) baseView.findViewById(R.id.fragment_order_list_view);
		supportListView.setOnItemClickListener(this);
		supportListView.setOnRefreshListener(this);
		// BOTH enables pull-down refresh and pull-up load-more.
		supportListView.setMode(PullToRefreshBase.Mode.BOTH);
		defaultView = (DefaultView) baseView.findViewById(R.id.default_view);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first page is requested once the host activity exists.
		initData();
	}

	private void initData() {
		requestSupportList();
	}

	private void requestSupportList() {
		InsApi.supportList(supportStatue, currPage, new AsyncCallback() {
			@Override
			public void onSuccess(Object Obj) {
				// Stops the pull indicator on every success path before the list is handled.
				supportListView.onRefreshComplete();
				List<Item> msg = (List<Item>) Obj;
				UIUtils.dismissLoadingDialog();
				// Example: if page 3 comes back empty, the last branch shows a toast and sets
				// currPage back to 2, so the next pull-up asks for page 3 again.
				if (msg.size() > 0) {
					defaultView.setVisibility(View.GONE);
					if (isRefresh) {
						if (insOrders != null)
							insOrders.clear();
						// insOrders now refers to the server's list, not to the list that was
						// cleared.
						insOrders = msg;
					} else {
						insOrders.addAll(msg);
					}
					adapterData();
				} else if (currPage == 1) {
					// 首次加载空的场合
					defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
					if (insOrders != null)
						insOrders.clear();
					// An empty first page still replaces the list, so the old rows disappear
					// behind the placeholder.
					insOrders = msg;
					adapterData();
				} else {
					UIUtils.toastShort("无更多数据");
					currPage--;
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				// The indicator must stop on failure too, or the list would stay in its loading
				// state.
				supportListView.onRefreshComplete();
				// A failed load-more undoes the increment, so the next pull asks for the same page.
				if (!isRefresh && currPage > 1)
					currPage--;
			}
		});
	}

	private void adapterData() {
		// The first data load creates and attaches the adapter; after that a notify is enough,
		// because the adapter reads insOrders.
		if (listAdapter == null) {
			listAdapter = new SupportAdapter();
			supportListView.setAdapter(listAdapter);
		} else {
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * ListView Item点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every row opens RankingListAct, whatever its position.
		startActivity(new Intent(getActivity(), RankingListAct.class));
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		isRefresh = true;
		// Resets to the first page; the success handler then replaces the list instead of
		// appending to it.
		currPage = 1;
		requestSupportList();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		isRefresh = false;
		// The page number is advanced before the request; the response handlers roll it back if
		// nothing comes.
		++currPage;
		requestSupportList();
	}

	class Holder {
		TextView nameTv, supportTotalTv, dateTv;
		ImageView portraitIv;
	}

	public class SupportAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return insOrders.size();
		}

		@Override
		public Item getItem(int index) {
			return insOrders.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A new row inflates its views once and caches them in a Holder; a recycled row reuses
			// them through its tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_piece_list_view, null);
				holder.nameTv = (TextView) convertView.findViewById(R.id.piece_list_name_tv);
				holder.supportTotalTv = (TextView) convertView.findViewById(R.id.piece_list_duty_tv);
				holder.dateTv = (TextView) convertView.findViewById(R.id.piece_list_total_number_tv);
				holder.portraitIv = (ImageView) convertView.findViewById(R.id.piece_list_portraic_iv);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			Item order = getItem(position);
			holder.nameTv.setText(order.name);
			// Status 1 reads "liked you N times", anything else reads "liked him N times".
			if (supportStatue == 1) {
				holder.supportTotalTv.setText("赞了你"+String.valueOf(order.num)+"次");
			}else {
				holder.supportTotalTv.setText("赞了他"+String.valueOf(order.num)+"次");
			}
			// Shows create_at as an interval text produced by TimeUtils.getInterval.
			holder.dateTv.setText(TimeUtils.getInterval(order.create_at));
			ImageOptions imageOptions = new ImageOptions.Builder().setRadius(SizeUtils.dip2px(23)).setCrop(true).setLoadingDrawableId(R.mipmap.ic_default_avatar).setFailureDrawableId(R.mipmap.ic_default_avatar).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
			// A null or empty img sets the default avatar directly, replacing any picture left on
			// a recycled row.
			if (order.img != null && order.img.length() > 0) {
				x.image().bind(holder.portraitIv, order.img, imageOptions);
			} else {
				holder.portraitIv.setImageResource(R.mipmap.ic_default_avatar);
			}
			return convertView;
		}
	}
}
