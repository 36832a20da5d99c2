package com.lordemex.channel.activity.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.dao.Customer;
import com.lordemex.channel.R;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.UserIconView;

import java.util.ArrayList;
import java.util.List;

public class CustomerAdapter extends BaseAdapter {
    private final String TAG = "[CustomerAdapter]";
    private Context context;
    private LayoutInflater inflater;
    /**
     * Backing list; setFriends stores the caller's list by reference and getFriends hands the same
     * object back.
     */
    private List<Customer> customers;

    /**
     * 是否打开编辑模式
     */
    private boolean isOpenEdit;
    /**
     * 是否展示所用客户
     */
    private boolean isShowAll;

    public CustomerAdapter(Context context) {
        this.customers = new ArrayList<>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public List<Customer> getFriends() {
        return customers;
    }

    public void setOpenEdit(boolean openEdit) {
        isOpenEdit = openEdit;
    }

    public void setShowAll(boolean showAll) {
        isShowAll = showAll;
    }

    @Override
    public int getCount() {
        return customers.size();
    }

    @Override
    public Customer getItem(int position) {
        return customers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the customer when
        // the list is reordered.
        return position;
    }

    /**
     * A null argument is ignored and the previous list is kept; the adapter is not refreshed here.
     */
    public void setFriends(List<Customer> friends) {
        if (friends != null) {
            this.customers = friends;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its child views looked up once; later bindings reuse the
        // ViewHolder stored in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.typeCharTv = (TextView) convertView.findViewById(R.id.item_friend_type_tv);
            viewHolder.avatar = (UserIconView) convertView.findViewById(R.id.item_friend_icon_iv);
            viewHolder.friendNameTv = (TextView) convertView.findViewById(R.id.item_friend_name_iv);
            viewHolder.friendNickNameTv = (TextView) convertView.findViewById(R.id.item_friend_nick_name_tv);
            viewHolder.friendStatusBtn = (Button) convertView.findViewById(R.id.item_contact_status_btn);
            viewHolder.cbImg = (ImageView) convertView.findViewById(R.id.item_contact_cb_img);
            viewHolder.rightTv = (TextView) convertView.findViewById(R.id.item_contact_right_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Customer customer = getItem(position);
        // Reset on every binding because a recycled row may still show the checkbox from an
        // earlier binding in edit mode.
        viewHolder.cbImg.setVisibility(View.GONE);
        viewHolder.avatar.showIcon(2, customer.getImg(),customer.getName());
        viewHolder.friendNameTv.setText(customer.getName());
        viewHolder.friendNickNameTv.setText(customer.getMobile());

        // Show the letter header only where the first letter changes
        String currentStr = customer.getNameFirst() + "";
        // Example: initials A, A, B; position 0 compares "A" with " " and shows a header, position
        // 1 finds A equal to A and hides it, position 2 shows B. Headers group correctly only when
        // customers with the same initial sit next to each other.
        String previewStr = (position - 1) >= 0 ? getItem(position - 1).getNameFirst() : " ";
        if (!currentStr.equals(previewStr)) {
            viewHolder.typeCharTv.setVisibility(View.VISIBLE);
            viewHolder.typeCharTv.setText(customer.getNameFirst());
        } else {
            viewHolder.typeCharTv.setVisibility(View.GONE);
        }
        if (isOpenEdit) {
            viewHolder.rightTv.setVisibility(View.GONE);
            viewHolder.cbImg.setVisibility(View.VISIBLE);
            // isCb is a Boolean that may be null; null counts as unchecked.
            if (customer.isCb != null && customer.isCb) {
                viewHolder.cbImg.setImageResource(R.mipmap.ic_checkbox_s);
            } else {
                viewHolder.cbImg.setImageResource(R.mipmap.ic_checkbox_n);
            }
        } else {
            viewHolder.rightTv.setVisibility(View.VISIBLE);
            viewHolder.rightTv.setBackgroundResource(R.mipmap.ic_phone_list);
            // A new listener is attached on every binding so that a recycled row dials the
            // customer it now shows.
            viewHolder.rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    call(customer);
                }
            });
        }
        return convertView;
    }

    /**
     * Shows the mobile number as the dialog message; confirming hands the call to CallService with
     * the adapter's context cast to Activity, so the adapter must be built with an Activity
     * context.
     */
    private void call(final Customer customer) {
        UIUtils.alert(context, null, customer.getMobile(),
                "取消", "呼叫", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtils.dismissAlertDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtils.dismissAlertDialog();
                        CallService.getInstance().initCall((Activity) context, customer.getMobile(), new CallService.PhoneCallback() {
                            @Override
                            public void onCallSuccess() {
                                com.lordemex.channel.bean.entity.Customer c = new com.lordemex.channel.bean.entity.Customer();
                                c.id = customer.getId();
                                c.name = customer.getName();
                                c.mobile = customer.getMobile();
                                c.follow_status = 0;
                                ((Activity) context).startActivityForResult(
                                        new Intent(context, TodoCallBackAct.class)
                                                .putExtra("EXTRA_CUSTOMER", c), 1);
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                // -1 offers to open this app's settings page, -2 shows a short
                                // toast, and any other code is ignored.
                                if (code == -1) {
                                    UIUtils.alert(context, null, "你未允许蓝鲸助手获取拨号权限，您可以在系统设置中打开电话权限",
                                            "取消", "去开启", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    UIUtils.dismissAlertDialog();
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent localIntent = new Intent();
                                                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    // API 9 and later open the application details
                                                    // screen for this package URI; older versions open
                                                    // the settings app's installed-app screen by class
                                                    // name, passing the package as an extra.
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

    /**
     * Caches the row's child views so getView skips findViewById on recycled rows.
     */
    private class ViewHolder {
        private TextView typeCharTv;
        private UserIconView avatar;
        private TextView rightTv;
        private TextView friendNickNameTv;
        private TextView friendNameTv;
        private Button friendStatusBtn;
        private ImageView cbImg;
    }
}
