package com.lordemex.channel.activity.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.bean.entity.Customer;
import com.lordemex.channel.utils.TimeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.XLog;
import com.lordemex.channel.view.CollapsedTextView;
import com.lordemex.channel.view.UserIconView;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers change the data or flags through the setters and then refresh the list themselves,
 * because no setter here calls notifyDataSetChanged.
 */
public class TodoAdapter extends BaseAdapter {
    private final String TAG = "[TodoAdapter]";
    private Context context;
    /**
     * Starts as an empty list, so getCount returns 0 before setCustomers is called. After that it
     * is the caller's own list, so outside changes to it, such as toggling isCb, show on the next
     * redraw.
     */
    private List<Customer> customers = new ArrayList<Customer>();
    /**
     * One builder is reused for every row's text instead of allocating a new one per bind. Each
     * use starts with setLength(0), so text from the previously bound row cannot leak in.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * When true, getView takes the insured branch; when false, it takes the follow-up branch.
     */
    private boolean isInsOrderCustomer = false;
    /**
     * When true, every row shows a checkbox image whose state comes from Customer.isCb.
     */
    private boolean isEdit = false;
    private LayoutInflater inflater;

    public boolean isEdit() {
        return isEdit;
    }

    public void setInsOrderCustomer(boolean insOrderCustomer) {
        isInsOrderCustomer = insOrderCustomer;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    /**
     * Only the reference is replaced. Passing null makes getCount throw NullPointerException on
     * the next layout pass.
     */
    public void setCustomers(List<Customer> customers) {
        this.customers = customers;
    }

    public List<Customer> getCustomers() {
        return customers;
    }

    /**
     * call() later casts this context to Activity, so the call flow needs an Activity here. Any
     * other Context type fails with ClassCastException at that cast.
     */
    public TodoAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return customers.size();
    }

    /**
     * AdapterView passes only positions below getCount; any other position throws
     * IndexOutOfBoundsException.
     */
    @Override
    public Customer getItem(int position) {
        return customers.get(position);
    }

    /**
     * The id is just the position, so ids change when rows are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and searched with findViewById; a recycled convertView
        // reuses its cached holder. That is why each branch below resets the visibility of the
        // badges it does not use.
        if (convertView == null) {
            // attachToRoot is false because the AdapterView adds the row itself; parent only
            // supplies the layout params.
            convertView = inflater.inflate(R.layout.item_todo_view, parent, false);
            holder = new ViewHolder();
            holder.iconView = (UserIconView) convertView.findViewById(R.id.item_todo_c_icon);
            holder.nameTv = (TextView) convertView.findViewById(R.id.item_todo_c_name_tv);
            holder.ageTv = (TextView) convertView.findViewById(R.id.item_todo_c_age_and_sex_tv);
            holder.callIv = (ImageView) convertView.findViewById(R.id.item_todo_call);
            holder.cbIv = (ImageView) convertView.findViewById(R.id.item_todo_cb_img);
            holder.typeTv01 = (TextView) convertView.findViewById(R.id.item_todo_type_01);
            holder.typeTv02 = (TextView) convertView.findViewById(R.id.item_todo_type_02);
            holder.typeTv03 = (TextView) convertView.findViewById(R.id.item_todo_type_03);
            holder.collapsedTextView = (CollapsedTextView) convertView.findViewById(R.id.item_todo_desc_tv);
            holder.topLayout = (LinearLayout) convertView.findViewById(R.id.item_todo_top_layout);
            holder.timeTv = (TextView) convertView.findViewById(R.id.item_todo_desc_tv_02);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Customer customer = getItem(position);
        holder.nameTv.setText(customer.name);
        holder.iconView.showIcon(2, customer.img, customer.name);

        // The text settings and click listener are applied again on every bind. The listener casts
        // the clicked view back to CollapsedTextView and calls switchs on it, so it acts on
        // whichever row the view currently shows.
        holder.collapsedTextView.setTextMaxLine(2);
        holder.collapsedTextView.setTextSize(12);
        holder.collapsedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollapsedTextView collapsedTextView = (CollapsedTextView) v;
                collapsedTextView.switchs();
            }
        });

        if (!isInsOrderCustomer) {

            // Badges 01 and 02 are made visible first because the switches below may set them to
            // GONE. Without this, a recycled row would keep a badge hidden for an earlier
            // customer.
            holder.typeTv01.setVisibility(View.VISIBLE);
            holder.typeTv02.setVisibility(View.VISIBLE);
            holder.typeTv03.setVisibility(View.GONE);

            holder.timeTv.setVisibility(View.GONE);

            holder.callIv.setVisibility(View.VISIBLE);
            // Age text examples: age "30" with sex 1 gives "30岁 | 男"; an empty age with sex 2
            // gives "女"; an empty age with any other sex value gives an empty string.
            sb.setLength(0);
            if (customer.age != null && customer.age.length() > 0) {
                sb.append(customer.age);
                sb.append("岁 | ");
            }
            switch (customer.sex) {
                case 1:
                    holder.ageTv.setText(sb.append("男").toString());
                    break;
                case 2:
                    holder.ageTv.setText(sb.append("女").toString());
                    break;
                default:
                    holder.ageTv.setText(sb.toString());
                    break;
            }
            if (customer.cus_type != null && customer.cus_type.length() > 0) {
                // mutate() gives this row its own copy of the background drawable, so setStroke
                // changes only this badge and not every view that shares the drawable. The stroke
                // width 2 is in pixels.
                GradientDrawable myGrad = (GradientDrawable) holder.typeTv01.getBackground().mutate();
                holder.typeTv01.setVisibility(View.VISIBLE);
                // cus_type must hold an integer string, because Integer.valueOf throws
                // NumberFormatException otherwise. Values other than 1, 2 and 3 hide the badge.
                switch (Integer.valueOf(customer.cus_type)) {
                    case 1:
                        myGrad.setStroke(2, Color.parseColor("#FF0B00"));
                        holder.typeTv01.setText("精选客户");
                        holder.typeTv01.setTextColor(BaseActivity.getMyColor(context, R.color.text_color_red_type));
                        break;
                    case 2:
                        myGrad.setStroke(2, Color.parseColor("#FF0B00"));
                        holder.typeTv01.setText("赠险客户");
                        holder.typeTv01.setTextColor(BaseActivity.getMyColor(context, R.color.text_color_red_type));
                        break;
                    case 3:
                        myGrad.setStroke(2, Color.parseColor("#4083F5"));
                        holder.typeTv01.setText("付费险客户");
                        holder.typeTv01.setTextColor(BaseActivity.getMyColor(context, R.color.text_color_blue));
                        break;
                    default:
                        holder.typeTv01.setVisibility(View.GONE);
                        break;
                }
            } else {
                holder.typeTv01.setVisibility(View.GONE);
            }

            GradientDrawable myGrad = (GradientDrawable) holder.typeTv02.getBackground().mutate();
            // Status 3 and any unlisted value fall to default and hide badge 02. Status 4 also
            // hides the call button, but the edit check further down sets the call button's
            // visibility again either way.
            switch (customer.follow_status) {
                case 0:
                    myGrad.setStroke(2, Color.parseColor("#999999"));
                    holder.typeTv02.setText("等待跟进");
                    holder.typeTv02.setTextColor(BaseActivity.getMyColor(context, R.color.text_color_9));
                    break;
                case 1:
                    myGrad.setStroke(2, Color.parseColor("#FF0B00"));
                    holder.typeTv02.setText("有意向");
                    holder.typeTv02.setTextColor(BaseActivity.getMyColor(context, R.color.text_color_red_type));
                    break;
                case 2:
                    myGrad.setStroke(2, Color.parseColor("#999999"));
                    holder.typeTv02.setText("无意向");
                    holder.typeTv02.setTextColor(BaseActivity.getMyColor(context, R.color.text_color_9));
                    break;
                case 4:
                    myGrad.setStroke(2, Color.parseColor("#999999"));
                    holder.typeTv02.setText("已失效");
                    holder.typeTv02.setTextColor(BaseActivity.getMyColor(context, R.color.text_color_9));
                    holder.callIv.setVisibility(View.GONE);
                    break;
                default:
                    holder.typeTv02.setVisibility(View.GONE);
                    break;
            }

            // customer is final and captured on each bind, so the listener always dials the
            // customer bound to this row at the time.
            holder.callIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    call(customer);
                }
            });
            // Remarks are shown with a note prefix; empty or null remarks hide the collapsible
            // text.
            if (customer.remarks != null && customer.remarks.length() > 0) {
                holder.collapsedTextView.setText("注: " + customer.remarks);
                holder.collapsedTextView.setVisibility(View.VISIBLE);
            } else {
                holder.collapsedTextView.setVisibility(View.GONE);
            }
            // In edit mode the call button is INVISIBLE rather than GONE, so it keeps its space
            // and the row does not shift. Outside edit mode, a customer with status 4 gets no call
            // button.
            if (isEdit) {
                holder.callIv.setVisibility(View.INVISIBLE);
                holder.cbIv.setVisibility(View.VISIBLE);
                if (customer.isCb) {
                    holder.cbIv.setImageResource(R.mipmap.ic_checkbox_s);
                } else {
                    holder.cbIv.setImageResource(R.mipmap.ic_checkbox_n);
                }
            } else {
                holder.callIv.setVisibility(customer.follow_status == 4 ? View.GONE : View.VISIBLE);
                holder.cbIv.setVisibility(View.GONE);
            }
        } else {
            // Insured mode hides both follow-up badges and the call button and leaves only the
            // policy-role badge 03.
            holder.typeTv01.setVisibility(View.GONE);
            holder.typeTv02.setVisibility(View.GONE);
            holder.typeTv03.setVisibility(View.VISIBLE);
            holder.callIv.setVisibility(View.INVISIBLE);
            GradientDrawable myGrad = (GradientDrawable) holder.typeTv03.getBackground().mutate();
            // ins_type 1 and 2 share the same orange stroke and text color and differ only in
            // label; any other value hides the badge.
            switch (customer.ins_type) {
                case 1:
                    myGrad.setStroke(2, Color.parseColor("#FF7E00"));
                    holder.typeTv03.setText("投保人");
                    holder.typeTv03.setTextColor(BaseActivity.getMyColor(context, R.color.text_color_orange));
                    break;
                case 2:
                    myGrad.setStroke(2, Color.parseColor("#FF7E00"));
                    holder.typeTv03.setText("被保人");
                    holder.typeTv03.setTextColor(BaseActivity.getMyColor(context, R.color.text_color_orange));
                    break;
                default:
                    holder.typeTv03.setVisibility(View.GONE);
                    break;
            }
            XLog.d(TAG, "customer.title :" + customer.title);
            if (customer.title != null && customer.title.length() > 0) {
                holder.collapsedTextView.setText(customer.title);
                holder.collapsedTextView.setVisibility(View.VISIBLE);
            } else {
                holder.collapsedTextView.setVisibility(View.GONE);
            }
            // A create_at of 0 or below counts as unset and hides the time row. Otherwise the
            // label is followed by TimeUtils.getDateToString applied with the pattern yyyy-MM-dd
            // HH:mm:ss.
            sb.setLength(0);
            if (customer.create_at > 0) {
                holder.timeTv.setText(sb.append("投保时间：")
                        .append(TimeUtils.getDateToString(customer.create_at, "yyyy-MM-dd HH:mm:ss"))
                        .toString());
                holder.timeTv.setVisibility(View.VISIBLE);
            } else {
                holder.timeTv.setVisibility(View.GONE);
            }
            // Unlike follow-up mode, the call button here stays INVISIBLE whether or not editing
            // is on.
            if (isEdit) {
                holder.cbIv.setVisibility(View.VISIBLE);
                if (customer.isCb) {
                    holder.cbIv.setImageResource(R.mipmap.ic_checkbox_s);
                } else {
                    holder.cbIv.setImageResource(R.mipmap.ic_checkbox_n);
                }
            } else {
                holder.cbIv.setVisibility(View.GONE);
            }
        }
        // Only the first row shows topLayout; every other row sets it to GONE, so a recycled first
        // row does not carry it further down.
        if (position == 0) {
            holder.topLayout.setVisibility(View.VISIBLE);
        } else {
            holder.topLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Works in two steps: first a dialog shows the mobile number with cancel and call buttons.
     * Both buttons dismiss it through UIUtils.dismissAlertDialog before anything else happens.
     */
    private void call(final Customer customer) {
        String text = customer.mobile;
        UIUtils.alert(context, null, text, "取消", "呼叫", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.dismissAlertDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.dismissAlertDialog();
                // CallService reports back through PhoneCallback; only the success and failure
                // callbacks shown here react.
                CallService.getInstance().initCall((Activity) context, customer.mobile, new CallService.PhoneCallback() {

                    @Override
                    public void onCallSuccess() {
                        ((Activity) context).startActivityForResult(
                                new Intent(context, TodoCallBackAct.class)
                                        .putExtra("EXTRA_CUSTOMER", customer),
                                1);
                    }

                    // Codes other than -1 and -2 produce no feedback to the user.
                    @Override
                    public void onFailed(int code, String msg) {
                        // -1: call permission denied, -2: invalid number
                        if (code == -1) {
                            // The confirm button of this second dialog opens this app's page in
                            // system settings, where the phone permission can be granted.
                            UIUtils.alert(context, null, "你未允许示例助手获取拨号权限，您可以在系统设置中打开电话权限", "取消", "去开启", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIUtils.dismissAlertDialog();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent localIntent = new Intent();
                                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // API 9 and later use the app-details settings action with a
                                    // package URI. Older releases open the settings app's
                                    // InstalledAppDetails component with the package name as an
                                    // extra. The two branches cover every SDK level, so the intent
                                    // always has a target.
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
     * Holds the row's child views, found once at inflation, so rebinding a recycled row skips
     * findViewById.
     */
    class ViewHolder {
        public TextView nameTv;
        public TextView ageTv;
        public TextView typeTv02;
        public ImageView cbIv;
        public TextView timeTv;
        public ImageView callIv;
        public TextView typeTv01;
        public LinearLayout topLayout;
        public UserIconView iconView;
        public TextView typeTv03;
        public CollapsedTextView collapsedTextView;
    }
}
