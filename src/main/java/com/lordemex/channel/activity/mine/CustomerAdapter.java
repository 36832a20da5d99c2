/*
 * List adapter for customer rows that shows name, mobile, avatar, expiring-policy count and total
 * premium, with optional letter headers between groups. setCustomer supplies the list, the
 * Activity and the header flag, and must be called before the list renders, because getView
 * inflates with that Activity and the call flow shows dialogs on it. Each row's phone icon carries
 * the mobile number in its tag. The one shared clickListener reads that tag and passes the number
 * to call, which confirms in a dialog and then hands it to CallService.
 */
package com.lordemex.channel.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.dao.Customer;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.customer.CallService;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.pinying.AssortPinyinList;
import com.lordemex.channel.view.UserIconView;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户管理适配器
 */

public class CustomerAdapter extends BaseAdapter {

	private List<Customer> customersList = new ArrayList<Customer>();
	private Activity context;
    private boolean isShowTitle;

	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list appear
	 * after notifyDataSetChanged.
	 */
	public void setCustomer(List<Customer> customersList, Activity context, boolean isShowTitle) {
		this.customersList = customersList;
		this.context = context;
        this.isShowTitle = isShowTitle;
	}

	@Override
	public int getCount() {
		return customersList.size();
	}

	@Override
	public Customer getItem(int position) {
		return customersList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// Inflates and looks up the child views only for a new row; recycled rows get their Holder
		// back from the view tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_customer_manage_view, null);
			holder.customerNameTv = (TextView) convertView.findViewById(R.id.item_friend_name_iv);
			holder.customerPhoneTv = (TextView) convertView.findViewById(R.id.item_friend_nick_name_tv);
			holder.avatar = (UserIconView) convertView.findViewById(R.id.item_friend_icon_iv);
			holder.customerOrderPastTv = (TextView) convertView.findViewById(R.id.item_customer_manage_orderpast_tv);
			holder.customerTotalPremiumTv = (TextView) convertView
					.findViewById(R.id.item_customer_manage_premium_tv);
			holder.customerIsShowTv = (TextView) convertView.findViewById(R.id.item_customer_manage_isshow_tv);
			holder.firstNumberTv = (TextView) convertView.findViewById(R.id.item_friend_type_tv);
			holder.customerPhoneIv = (ImageView) convertView.findViewById(R.id.item_contact_cb_img);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Customer customer = getItem(position);
        // Shows a group header when this row's getNameFirst key differs from the previous row's.
        // Position 0 is compared with a single space, so the first row gets a header. For keys A,
        // A, B the headers appear at positions 0 and 2, and rows without a header show
        // customerIsShowTv instead.
        if (isShowTitle) {
            String currentStr = "" + customer.getNameFirst();
            String previewStr;
            if ((position - 1) >= 0) {
                previewStr = getItem(position-1).getNameFirst();
            } else {
                previewStr = " ";
            }
            if (!currentStr.equals(previewStr)) {
                holder.firstNumberTv.setVisibility(View.VISIBLE);
                holder.customerIsShowTv.setVisibility(View.GONE);
                holder.firstNumberTv.setText(customer.getNameFirst());
            } else {
                holder.firstNumberTv.setVisibility(View.GONE);
                holder.customerIsShowTv.setVisibility(View.VISIBLE);
            }
        } else {
            // Without headers every row hides the letter label and shows customerIsShowTv, which
            // also resets any state left by a recycled view.
            holder.firstNumberTv.setVisibility(View.GONE);
            holder.customerIsShowTv.setVisibility(View.VISIBLE);
        }
        holder.avatar.showIcon(2, customer.getImg(), customer.getName());
		holder.customerNameTv.setText(customer.getName());
		holder.customerPhoneTv.setText(customer.getMobile());

		// The number is stored on the icon at each bind, so a recycled row's icon dials the
		// customer it currently shows.
		holder.customerPhoneIv.setTag(customer.getMobile());
		holder.customerPhoneIv.setOnClickListener(clickListener);

        new AssortPinyinList();
		AssortPinyinList.getFirstChar(customer.getName());
		holder.customerOrderPastTv.setText(customer.getExpireNum()+"个保单即将过期");
		holder.customerTotalPremiumTv.setText("累计保费:" + customer.getAmount()+"元");

		return convertView;
	}

	public class Holder {
        UserIconView avatar;
		TextView customerNameTv;
		TextView customerPhoneTv;
		TextView customerOrderPastTv;
		TextView customerTotalPremiumTv;
		TextView customerIsShowTv;
		TextView firstNumberTv;
		ImageView customerPhoneIv;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String phone = (String) v.getTag();
			call(phone);
		}
	};

	/**
	 * Asks for confirmation with the number as the dialog message. Cancel only closes the dialog;
	 * the call button closes it and hands the number to CallService.
	 */
	private void call(final String number){
		UIUtils.alert(context, null, number, "取消", "呼叫", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.dismissAlertDialog();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.dismissAlertDialog();
				CallService.getInstance().initCall(context, number, new CallService.PhoneCallback() {
					@Override
					public void onCallSuccess() {}

					@Override
					public void onFailed(int code, String msg) {
						// Code -1 opens a dialog saying dialing permission was not granted, with a
						// button that opens this app's settings page. Code -2 shows a wrong-number
						// toast, and other codes do nothing.
						if (code == -1) {
							UIUtils.alert(context, null, "你未允许武曲星获取拨号权限，您可以在系统设置中打开电话权限", "取消", "去开启", new View.OnClickListener() {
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
									// API 9 and later open the system application-details screen
									// for this package. Older levels fall back to the settings
									// app's InstalledAppDetails activity, passing the package name
									// as an extra.
									if (Build.VERSION.SDK_INT >= 9) {
										localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
										localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
									} else if (Build.VERSION.SDK_INT <= 8) {
										localIntent.setAction(Intent.ACTION_VIEW);
										localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
										localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
									}
									context.startActivity(localIntent);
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
