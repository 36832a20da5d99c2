/*
 * Lets the user move one customer, passed in through EXTRA_CUS, into one of three groups, and
 * shows how many customers each group holds. The three rows stand for group codes 3, 1 and 4 in
 * that order. updateCustomerType marks the row for the customer's current code, and
 * requestCustomerCount fills in the counts. A tap sends the new code to the server and moves the
 * mark at once. customer.group, the counts and RESULT_OK change only after the server confirms.
 */
package com.lordemex.channel.activity.customer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.dao.Customer;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.bean.entity.CustomerFollow;
import com.lordemex.channel.http.api.CustomerApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.XLog;
import com.lordemex.util.AsyncCallback;

/**
 * 修改分组
 */
public class CustomerGroupEditAct extends BaseActivity {
    public static final String EXTRA_CUS = "EXTRA_CUS";
    private TextView itemCount01;
    private TextView itemCount02;
    private TextView itemCount03;
    private ImageView itemImg01;
    private ImageView itemImg02;
    private ImageView itemImg03;
    /**
     * Shared by the count labels; onDestroy sets it to null to mark the screen as gone.
     */
    private StringBuilder sb = new StringBuilder();
    private Customer customer;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_customer_edit_group);
        itemCount01 = (TextView) findViewById(R.id.act_customer_edit_group_count_iv_01);
        itemCount02 = (TextView) findViewById(R.id.act_customer_edit_group_count_iv_02);
        itemCount03 = (TextView) findViewById(R.id.act_customer_edit_group_count_iv_03);

        itemImg01 = (ImageView) findViewById(R.id.act_customer_edit_group_iv_01);
        itemImg02 = (ImageView) findViewById(R.id.act_customer_edit_group_iv_02);
        itemImg03 = (ImageView) findViewById(R.id.act_customer_edit_group_iv_03);

        findViewById(R.id.act_customer_edit_group_01).setOnClickListener(this);
        findViewById(R.id.act_customer_edit_group_02).setOnClickListener(this);
        findViewById(R.id.act_customer_edit_group_03).setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("移至分组");
    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(EXTRA_CUS))
            customer = (Customer) getIntent().getExtras().get(EXTRA_CUS);
        // Without a customer no row is marked, but the counts still load.
        if (customer != null) {
            XLog.d("[CustomerGroupEditAct]", customer.group);
            updateCustomerType(customer.group);
        }
        requestCustomerCount();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // With no customer a tap does nothing, as there is no id to send.
        if (customer == null) return;
        switch (v.getId()) {
            case R.id.act_customer_edit_group_01:
                // Tapping the row of the current group sends no request.
                if (customer.group != 3) {
                    updateType(3);
                    updateCustomerType(3);
                }
                break;
            case R.id.act_customer_edit_group_02:
                if (customer.group != 1) {
                    updateType(1);
                    updateCustomerType(1);
                }
                break;
            case R.id.act_customer_edit_group_03:
                if (customer.group != 4) {
                    updateType(4);
                    updateCustomerType(4);
                }
                break;
        }
    }

    /**
     * All marks are hidden first, so at most one is shown. A code other than 1, 3 or 4 leaves
     * every row unmarked.
     */
    public void updateCustomerType(int item) {
        itemImg01.setVisibility(View.GONE);
        itemImg02.setVisibility(View.GONE);
        itemImg03.setVisibility(View.GONE);
        switch (item) {
            case 1:
                itemImg02.setVisibility(View.VISIBLE);
                break;
            case 3:
                itemImg01.setVisibility(View.VISIBLE);
                break;
            case 4:
                itemImg03.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void updateType(final int group) {
        if (customer != null) {
            CustomerApi.updateGroup(customer.getId(),group, new AsyncCallback() {
                @Override
                public void onSuccess(Object obj) {
                    // The local code changes only after the server confirms, and the checks in
                    // onClick compare against it.
                    CustomerGroupEditAct.this.customer.group = group;
                    UIUtils.toastShort("移动分组成功");
                    requestCustomerCount();
                    // RESULT_OK tells the opening screen that a move happened. It stays set even
                    // if the user later moves the customer back.
                    setResult(RESULT_OK);
                }
            });
        }
    }

    public void requestCustomerCount() {
        CustomerApi.count(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Without this check, a response arriving after onDestroy would hit the nulled
                // builder.
                if (sb == null) return; // the screen is gone
                CustomerFollow customerFollow = (CustomerFollow) obj;
                // Counts follow the row-to-code pairing: row 02 (code 1) shows wait_count, row 01
                // (code 3) attention_count, and row 03 (code 4) policy_count. For example, a
                // wait_count of 2 reads "(2)".
                itemCount02.setText(sb.append("(").append(customerFollow.wait_count).append(")").toString());
                sb.setLength(0);
                itemCount01.setText(sb.append("(").append(customerFollow.attention_count).append(")").toString());
                sb.setLength(0);
                itemCount03.setText(sb.append("(").append(customerFollow.policy_count).append(")").toString());
                sb.setLength(0);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(sb != null){
            sb.setLength(0);
            sb = null;
        }
    }
}
