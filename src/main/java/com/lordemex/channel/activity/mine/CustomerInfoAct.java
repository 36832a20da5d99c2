/*
 * Shows one customer's header (name, mobile, avatar) and that customer's paged insurance order
 * list, for a Customer passed in the CUSTOMER_PARAM extra. initData fills the header and calls
 * requestCustomerInfo, whose callback replaces or appends orderData depending on isRefresh and
 * page. Tapping an order opens its url in H5Act, and the header buttons go back, open the detail
 * screen, dial or compose an SMS. Dialing goes through CallService, which also receives the
 * permission results forwarded from onRequestPermissionsResult.
 */
package com.lordemex.channel.activity.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.green.dao.Customer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.customer.CallService;
import com.lordemex.channel.activity.customer.CustomerInfoDetailAct;
import com.lordemex.channel.bean.entity.InsOrder;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.http.api.CustomerApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.channel.view.UserIconView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class CustomerInfoAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,
		AdapterView.OnItemClickListener {
	private UserIconView headPort;
	private TextView customerNameTv, customerPhoneTv;
	private CustomerAdapter adapter;
	private DefaultView defaultView;
	private PullToRefreshListView listView;
	/**
	 * 1-based page of the last order request; an empty later page steps it back.
	 */
	private int page = 1;
	/**
	 * Set by the pull handlers: true replaces orderData with the result, false appends to it.
	 */
	private boolean isRefresh = false;
	private List<InsOrder> orderData = new ArrayList<InsOrder>();
	/**
	 * Set only from the intent extra; the request and button handlers read it.
	 */
	private Customer customer;

	/**
	 * Intent extra key under which callers pass a serializable Customer.
	 */
	public static final String CUSTOMER_PARAM = "CUSTOMER_PARAM";

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.act_custom_info);

		listView = (PullToRefreshListView) findViewById(R.id.act_customer_message_list_view);
		// Only pulling from the start triggers a refresh, and that refresh reloads page 1.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);

		defaultView = (DefaultView) findViewById(R.id.act_customer_message_def_view);
		defaultView.showView(DefaultView.DEFAULT_NULL_DATA_NULL_IMAGE);
		customerNameTv = (TextView) findViewById(R.id.act_customer_name_tv);
		customerPhoneTv = (TextView) findViewById(R.id.act_customer_phone);

		// All four header clicks go to this activity's onClick, which switches on the view id.
		findViewById(R.id.act_customer_callout_item).setOnClickListener(this);
		findViewById(R.id.act_customer_note_item).setOnClickListener(this);
		findViewById(R.id.act_customer_message_rollback).setOnClickListener(this);
		findViewById(R.id.act_customer_details_tv).setOnClickListener(this);
		headPort = (UserIconView) findViewById(R.id.person_head_portrait);
	}

	@Override
	protected void initData() {
		super.initData();
		// Without the extra, or with a null Customer, the header stays empty and no request is
		// made.
		if (getIntent().hasExtra(CUSTOMER_PARAM)) {
			customer = (Customer) getIntent().getSerializableExtra(CUSTOMER_PARAM);
			if (customer != null) {
				customerNameTv.setText(customer.getName());
				customerPhoneTv.setText(customer.getMobile());
				headPort.showIcon(65, customer.getImg(), customer.getName());
				requestCustomerInfo();
			}
		}
	}

	private void requestCustomerInfo() {
		CustomerApi.customerOrder(customer.getId(), page, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				// Stops the pull animation and any loading dialog before the data is examined.
				listView.onRefreshComplete();
				List<InsOrder> msg = (List<InsOrder>) obj;
				UIUtils.dismissLoadingDialog();
				if (msg.size() > 0) {
					defaultView.setVisibility(View.GONE);
					// A refresh discards the old orders and adopts the returned list as orderData;
					// a load-more appends to it.
					if (isRefresh) {
						if (orderData != null) {
							orderData.clear();
						}
						orderData = msg;
					} else {
						orderData.addAll(msg);
					}
					initAdapter();
				} else {
					// An empty first page shows the default empty view and also swaps in the empty
					// list, so any orders shown before disappear. An empty later page only shows a
					// toast and steps page back; for example, an empty page 3 goes back to 2.
					if (page == 1) {
						defaultView.setVisibility(View.VISIBLE);
						if (orderData != null) {
							orderData.clear();
						}
						orderData = msg;
						initAdapter();
					} else {
						UIUtils.toastShort("无更多数据");
						page--;
					}
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				listView.onRefreshComplete();
				UIUtils.toastShort(msg);
			}
		});
	}


	/**
	 * The adapter reads orderData through the activity on every call, so after the first attach a
	 * notify is enough even when orderData was replaced.
	 */
	private void initAdapter() {
		if (adapter == null) {
			adapter = new CustomerAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions count header views, so the header count is subtracted to get the
		// index in orderData; with one header, position 1 maps to order 0. The size check skips
		// positions past the last order.
		int p = position - listView.getRefreshableView().getHeaderViewsCount();
		if (orderData.size() > p) {
			startActivity(new Intent(this, H5Act.class).putExtra("url", orderData.get(p).url));
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		isRefresh = true;
		page = 1;
		requestCustomerInfo();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		isRefresh = false;
		page++;
		requestCustomerInfo();
	}

	public class CustomerAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return orderData.size();
		}

		@Override
		public InsOrder getItem(int position) {
			return orderData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(CustomerInfoAct.this).inflate(R.layout.item_customer_info_view, null);
				holder.insuranceNameTv = (TextView) convertView.findViewById(R.id.item_customer_ins_name_iv);
				holder.insuredNameTv = (TextView) convertView.findViewById(R.id.item_customer_statue_insured_tv);
				holder.orderNumberTv = (TextView) convertView.findViewById(R.id.item_customer_order_number_tv);
				holder.validityTv = (TextView) convertView.findViewById(R.id.item_customer_time_insured_tv);
				holder.insuranceMoneyTv = (TextView) convertView.findViewById(R.id.item_customer_pay_money_tv);
				holder.pastDueTv = (TextView) convertView.findViewById(R.id.item_customer_back_money_tv);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			InsOrder order = getItem(position);
			holder.insuranceNameTv.setText(order.title);
			holder.insuredNameTv.setText("被保人：" + order.insured_name);
			holder.orderNumberTv.setText("保单号：" + order.policy_no);
			holder.validityTv.setText("有效期：" + order.validity);
			holder.insuranceMoneyTv.setText("保险费：" + order.amount + "元");
			holder.pastDueTv.setText(order.overdue);
			return convertView;
		}
	}

	public class Holder {
		TextView insuranceNameTv, insuredNameTv, orderNumberTv, validityTv;
		TextView insuranceMoneyTv, pastDueTv;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_customer_message_rollback:
			onBackPressed();
			break;
		case R.id.act_customer_details_tv:
			if (customer != null) {
				startActivity(new Intent(this, CustomerInfoDetailAct.class)
						.putExtra("EXTRA_CUSTOMER_ID", customer.getId()));
			}
			break;
		case R.id.act_customer_callout_item:
			// The call and SMS cases read customer directly and rely on initData having set it
			// from the extra.
			if (customer.getMobile() != null)
				call(customer.getMobile());
			break;
		case R.id.act_customer_note_item:
			if (customer.getMobile() != null) {
				// An smsto: URI with ACTION_SENDTO opens an SMS composer addressed to the mobile
				// number.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+customer.getMobile()));
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes every permission result on to CallService, the service that the call method dials
		// through.
		CallService.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Uses the same confirm-then-dial flow as the customer list adapter. Cancel only closes the
	 * dialog; the call button hands the number to CallService with this activity.
	 */
	private void call(final String number){
		UIUtils.alert(this, null, number, "取消", "呼叫", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.dismissAlertDialog();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.dismissAlertDialog();
				CallService.getInstance().initCall(CustomerInfoAct.this, number, new CallService.PhoneCallback() {
					@Override
					public void onCallSuccess() {}

					@Override
					public void onFailed(int code, String msg) {
						// On code -1 the user is offered this app's settings page, which is picked
						// by API level below. Code -2 shows a wrong-number toast.
						if (code == -1) {
							UIUtils.alert(CustomerInfoAct.this, null, "你未允许九宝通获取拨号权限，您可以在系统设置中打开电话权限", "取消", "去开启", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									UIUtils.dismissAlertDialog();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// 启动应用的设置
									Intent localIntent = new Intent();
									localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									// API 9 and later use the application-details settings action
									// with a package URI. Older levels open the settings app's
									// InstalledAppDetails activity, passing the package name as an
									// extra.
									if (Build.VERSION.SDK_INT >= 9) {
										localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
										localIntent.setData(Uri.fromParts("package", getPackageName(), null));
									} else if (Build.VERSION.SDK_INT <= 8) {
										localIntent.setAction(Intent.ACTION_VIEW);
										localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
										localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
									}
									startActivity(localIntent);
									UIUtils.dismissAlertDialog();
								}
							});
						} else if (code == -2) {
							UIUtils.toastShort("号码有误");
						}
					}
				});

			}
		});
	}

}
