package com.lordemex.channel.activity.mine.set;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;

/**
 * Message reminder screen with a single order checkbox. initData adds nothing beyond the base
 * class.
 */
public class MessageSetAct extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox orderCB;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_message_set);

        orderCB = (CheckBox) findViewById(R.id.act_message_order_cb);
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
        if (compoundButton == orderCB) {

        }
    }
}
