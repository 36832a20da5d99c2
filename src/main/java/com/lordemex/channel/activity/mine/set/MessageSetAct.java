/*
 * Lets the user turn order message reminders on or off, stored as a boolean preference under
 * SP_ORDER_CB that reads as true when never set.
 */
package com.lordemex.channel.activity.mine.set;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.utils.PreferencesUtil;

public class MessageSetAct extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox orderCB;
    /** Preference: order messages remind (default on). */
    public static final String SP_ORDER_CB = "SP_ORDER_CB";

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_message_set);

        orderCB = (CheckBox) findViewById(R.id.act_message_order_cb);
        // The saved state is restored before the listener is attached, so restoring it does not
        // write the preference back.
        orderCB.setChecked(PreferencesUtil.getBoolean(SP_ORDER_CB, true));
        orderCB.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("消息提醒");
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only orderCB is handled, and its new state is saved at once on each change.
        if (compoundButton == orderCB) {
            PreferencesUtil.putBoolean(SP_ORDER_CB, b);

        }
    }
}
