/*
 * Displays one account log entry handed over by the list screen in the EXTRA_ACCOUNT_LOG intent
 * extra. initView binds six text views, and initData fills them from the entry's order_sn, type,
 * money with a yuan suffix, pay_type, formatted create_at and last_money.
 */
package com.lordemex.channel.activity.mine.wallet;

import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.bean.entity.AccountLog;
import com.lordemex.channel.utils.TimeUtils;

public class AccountLogDetailAct extends BaseActivity {
    /**
     * Must equal the literal key AccountLogAct uses when it starts this screen.
     */
    public static final String EXTRA_ACCOUNT_LOG = "EXTRA_ACCOUNT_LOG";

    private TextView item01, item02, item03, item04, item05, item06;
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_account_log_detail);
        item01 = (TextView) findViewById(R.id.act_account_log_detail_item_01);
        item02 = (TextView) findViewById(R.id.act_account_log_detail_item_02);
        item03 = (TextView) findViewById(R.id.act_account_log_detail_item_03);
        item04 = (TextView) findViewById(R.id.act_account_log_detail_item_04);
        item05 = (TextView) findViewById(R.id.act_account_log_detail_item_05);
        item06 = (TextView) findViewById(R.id.act_account_log_detail_item_06);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("收支详情");
    }

    @Override
    protected void initData() {
        super.initData();
        // Without the extra, nothing is filled and the views keep their layout text. The item
        // fields must already be bound by initView when this runs.
        if (getIntent().hasExtra(EXTRA_ACCOUNT_LOG)) {
            AccountLog accountLog = (AccountLog) getIntent().getExtras().get(EXTRA_ACCOUNT_LOG);
            item01.setText(accountLog.order_sn);
            item02.setText(accountLog.type);
            // money is shown with the 元 (yuan) unit appended. The other amounts are shown as
            // stored.
            item03.setText(accountLog.money + "元");
            item04.setText(accountLog.pay_type);
            item05.setText(TimeUtils.getDateToString(accountLog.create_at, "yyyy-MM-dd HH:mm:ss"));
            item06.setText(accountLog.last_money);
        }
    }
}
