package com.lordemex.channel.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseFragment;
import com.lordemex.channel.activity.base.BaseFragmentActivity;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.BaseMsg;
import com.lordemex.channel.http.api.MessageApi;
import com.lordemex.channel.thirdparty.im.IMControl;
import com.lordemex.channel.utils.MD5;
import com.lordemex.channel.utils.XLog;
import com.lordemex.channel.view.PagerSlidingTabStrip;
import com.lordemex.util.AsyncCallback;

public class MessageAct extends BaseFragmentActivity {

    public static final String EXTRA_CURR_ITEM = "EXTRA_CURR_ITEM";
    private BaseTitle baseTitle;
    private ImageView systemMsgRedIv;

    private DisplayMetrics dm;
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    //Fragment
    private Fragment imFragment;
    private BaseFragment ListPage01;
    private BaseFragment ListPage02;

    private BroadcastReceiver receiver;
    private BaseMsg baseMsg;

    private String TAG = "[MessageAct]";

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_message);

        pager = (ViewPager) findViewById(R.id.act_message_list_pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.act_message_page_title_tab);
        systemMsgRedIv = (ImageView) findViewById(R.id.act_message_page_tab_red_iv_01);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        baseTitle = (BaseTitle) findViewById(R.id.title);
        baseTitle.registerLeftBack();
        baseTitle.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        baseTitle.setTitleContent("消息");
    }

    @Override
    protected void initData() {
        super.initData();
        dm = getResources().getDisplayMetrics();

        pager.setAdapter(new FragmPagerAdapter(getSupportFragmentManager()));
        pager.setOffscreenPageLimit(6);

        tabs.setViewPager(pager);
        tabs.setShouldExpand(true);
        tabs.setDividerPadding(0);
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
        tabs.setIndicatorColor(getResources().getColor(R.color.color_transparent));
        tabs.setUnderlineColor(getResources().getColor(R.color.color_transparent));
        tabs.setSelectedTextColor(getResources().getColor(R.color.text_color_blue));
        tabs.setTextColor(getResources().getColor(R.color.text_color_6));
        tabs.setTabBackground(R.drawable.bg_item_shape_middle);

        initTabCurrent();

        //IM 未初始化时先初始化并登录
        if (IMControl.getInstance().getIMKit() == null) {
            IMControl.getInstance().iniOpenIM(App.getsInstance());
            IMControl.getInstance().loginIM(App.getsInstance().getUser_2().mid, MD5.toMD5("888888"));
            XLog.e(TAG, "IMControl.getInstance().getIMKit() == null");
        }
        requestMsg();
    }

    private void initTabCurrent() {
        if (getIntent().hasExtra(EXTRA_CURR_ITEM)) {
            pager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURR_ITEM, 0));
        } else {
            pager.setCurrentItem(0);
        }
    }

    private void registerReceiver() {
        if(receiver == null){
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    switch(intent.getAction()){
                        case "msg_update":
                            requestMsg();
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("msg_update");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(receiver != null){
            unregisterReceiver(receiver);
        }
    }

    public void requestMsg(){
        MessageApi.msg(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                baseMsg = (BaseMsg) obj;
                if (Integer.valueOf(baseMsg.sys.count) > 0 || Integer.valueOf(baseMsg.policy.count) > 0 ||
                        Integer.valueOf(baseMsg.team.count) > 0 || Integer.valueOf(baseMsg.zan.count) > 0)
                   systemMsgRedIv.setVisibility(View.VISIBLE);
                else
                    systemMsgRedIv.setVisibility(View.GONE);
                if(imFragment != null)
                    ((SystemMessageFragment)imFragment).setMessageAct(MessageAct.this);
            }
        });
    }

    private class FragmPagerAdapter extends FragmentPagerAdapter {

        public FragmPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private final String[] titles = {"系统", "活动", "回执"};

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (imFragment == null) {
                        imFragment = new SystemMessageFragment();
                    }
                    fragment = imFragment;
                    break;
                case 1:
                    if (ListPage01 == null) {
                        ListPage01 = new ActivityMessageFragment();
                    }
                    fragment = ListPage01;
                    break;
                case 2:
                    if (ListPage02 == null) {
                        ListPage02 = new BackMessageFragment();
                    }
                    fragment = ListPage02;
                    break;
            }
            return fragment;
        }
    }
}
