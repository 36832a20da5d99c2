/*
 * Shows a single system message. It reads a long id from the EXTRA_MSG_ID extra, requests the
 * message through MessageApi.systemMsgDetail, and fills in the title, content and formatted time.
 * BaseActivity's initView, initTitle and initData hooks set up the layout and title bar before the
 * request is made.
 */
package com.lordemex.channel.activity.message;

import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.bean.entity.Msg;
import com.lordemex.channel.http.api.MessageApi;
import com.lordemex.util.AsyncCallback;

import java.text.SimpleDateFormat;

public class SystemMsgDetailAct extends BaseActivity {
    public static final String EXTRA_MSG_ID = "EXTRA_MSG_ID";
    private TextView mTitleTv;
    private TextView mTimeTv;
    private TextView mContentTv;
    /**
     * Formats millisecond timestamps as date plus hours and minutes, in the device's default time
     * zone.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_system_msg_detail);
        mTitleTv = (TextView) findViewById(R.id.act_system_msg_detail_title_tv);
        mTimeTv = (TextView) findViewById(R.id.act_system_msg_detail_time_tv);
        mContentTv = (TextView) findViewById(R.id.act_system_msg_detail_content_tv);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("消息详情");
    }

    @Override
    protected void initData() {
        super.initData();
        // Without the extra no request is made, and the text views keep their layout defaults.
        if (getIntent().hasExtra(EXTRA_MSG_ID)) {
            requestMsgDetail(getIntent().getLongExtra(EXTRA_MSG_ID, 0));
        }
    }

    private void requestMsgDetail(long id) {
        MessageApi.systemMsgDetail(id, new AsyncCallback() {
            @Override
            public void onSuccess(Object result) {
                Msg msg = (Msg) result;
                mTitleTv.setText(msg.title);
                mContentTv.setText(msg.content);
                // The message time is in seconds. Multiplying by 1000L turns it into milliseconds
                // in long arithmetic, which avoids int overflow; for example, 90 becomes 90000 ms.
                mTimeTv.setText(format.format(msg.time * 1000L));
            }
        });
    }
}
