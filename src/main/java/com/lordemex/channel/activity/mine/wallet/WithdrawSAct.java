/*
 * Shows the result after a withdrawal request succeeds in WithdrawAct, which finishes itself after
 * opening this screen. The title's 完成 text only closes this screen. The button opens AccountLogAct
 * and then closes this screen, so going back from there skips this page.
 */
package com.lordemex.channel.activity.mine.wallet;

import android.content.Intent;
import android.view.View;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;

/**
 * 提现申请完毕页
 */
public class WithdrawSAct extends BaseActivity {
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_withdraw_s);
        findViewById(R.id.act_withdraw_s_btn).setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("结果详情");
        registerTitleRightText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.act_withdraw_s_btn:
                startActivity(new Intent(this,AccountLogAct.class));
                finish();
                break;
        }
    }
}
