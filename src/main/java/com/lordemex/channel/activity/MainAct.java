/*
 * Runs the app's main screen: a bottom bar of four tabs, each backed by a fragment that is created
 * on first use and then kept alive by hiding and showing it. showFragment sets the shared
 * currPage, prepares the title bar and calls switchContent, which performs the fragment
 * transaction and recolours the tabs. Start-up in onCreate binds the views, picks the first tab,
 * initialises the database, registers a broadcast receiver and starts location. The receiver turns
 * app-wide broadcasts into refresh calls on whichever tab fragments exist. Other entry points are
 * deep-link intents, a version check on every resume, a location-driven city prompt and an
 * accelerometer shake that opens a debug screen.
 */
package com.lordemex.channel.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseFragment;
import com.lordemex.channel.activity.base.BaseFragmentActivity;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.activity.debug.DebugAct;
import com.lordemex.channel.activity.friend.FriendFragment;
import com.lordemex.channel.activity.friend.myfriend.FriendListAct;
import com.lordemex.channel.activity.friend.newfriend.NewFriendAct;
import com.lordemex.channel.activity.mall.AutoAdapter;
import com.lordemex.channel.activity.mall.MallFragment;
import com.lordemex.channel.activity.message.SystemMessageFragment;
import com.lordemex.channel.activity.mine.MineFragment;
import com.lordemex.channel.activity.news.NewsFragment;
import com.lordemex.channel.app.App;
import com.lordemex.channel.app.VersionManager;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.bean.entity.AutoItem;
import com.lordemex.channel.bean.entity.Messages;
import com.lordemex.channel.bean.entity.VersionInfo;
import com.lordemex.channel.bean.entity.WPop;
import com.lordemex.channel.db.DBManager;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.http.api.BaseApi;
import com.lordemex.channel.http.api.MarketApi;
import com.lordemex.channel.http.api.UserApi;
import com.lordemex.channel.service.LocationService;
import com.lordemex.channel.thirdparty.im.IMControl;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.channel.utils.MD5;
import com.lordemex.channel.utils.PreferencesUtil;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.XLog;
import com.lordemex.channel.utils.pinying.AssortPinyinList;
import com.lordemex.util.AsyncCallback;

import org.xutils.x;

/*
 *  主界面 界面切换
 */
public class MainAct extends BaseFragmentActivity implements View.OnClickListener, SensorEventListener {

    /**
     * Prefix passed to XLog so this screen's log lines can be filtered.
     */
    private final String TAG = "[MainAct]";

    // 当前界面
    public static final byte PAGE_MAIN_01 = 0;
    /**
     * The four page constants double as switch labels in showFragment, initTitle and
     * handleTabClick, and as the byte expected under the INIT_ITEM_TYPE intent extra.
     */
    public static final byte PAGE_MAIN_02 = 1;
    public static final byte PAGE_MAIN_03 = 2;
    public static final byte PAGE_MAIN_04 = 3;
    /**
     * Static, so the value is shared by every instance and survives this activity being recreated.
     * The receiver reads it to decide whether a friend request should raise the red dot on tab 2.
     */
    public static byte currPage = 0;

    // 底部tab
    private TextView mainTabTv01, mainTabTv02, mainTabTv03, mainTabTv04;
    private ImageView mainTabIcon01, mainTabIcon02, mainTabIcon03, mainTabIcon04;
    /**
     * Only tabs 2 and 4 have an unread marker. Tab 2's marker is shown by the sns_reqfriend
     * broadcast and cleared when tab 2 is tapped.
     */
    private ImageView mainTabRedPoint02, mainTabRedPoint04;

    // 中间界面
    private Fragment currFragment;
    /**
     * currFragment is the fragment visible in R.id.main_context. switchContent compares against
     * it, so it must always point at the last fragment passed to switchContent.
     */
    private FragmentManager fragmentManager;

    // 广播 监听登录 退出事件, 刷新界面内容
    private BroadcastReceiver receiver;

    // 底部 fragment
    private BaseFragment mainTabFragment01, mainTabFragment03, mainTabFragment04;
    /**
     * Each tab fragment stays null until its tab is first shown, so every caller checks for null
     * before using one. Tab 2 is held as a plain Fragment, and requestUserInfo checks it with
     * instanceof before casting.
     */
    private Fragment mainTabFragment02;

    /**
     * Intent extra key naming the tab to open. It is read with getByteExtra, so a sender must put
     * a byte: a value of any other type falls back to PAGE_MAIN_01.
     */
    public static final String INIT_ITEM_TYPE = "type";
    private RelativeLayout relativeLayout;
    private BaseTitle baseTitle;

    private ImageView centerImg;
    private Dialog publishDialog;
    /**
     * Boolean extra key that onNewIntent uses as a request to close this screen.
     */
    public static final String EXIST = "exist";

    private AssortPinyinList assort = new AssortPinyinList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be bound before setDefaultFragment runs, because showFragment writes to
        // baseTitle and the tab views.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_main);

        mainTabTv01 = (TextView) this.findViewById(R.id.tab_tv_01);
        mainTabTv02 = (TextView) this.findViewById(R.id.tab_tv_02);
        mainTabTv03 = (TextView) this.findViewById(R.id.tab_tv_03);
        mainTabTv04 = (TextView) this.findViewById(R.id.tab_tv_04);

        mainTabIcon01 = (ImageView) this.findViewById(R.id.tab_iv_01);
        mainTabIcon02 = (ImageView) this.findViewById(R.id.tab_iv_02);
        mainTabIcon03 = (ImageView) this.findViewById(R.id.tab_iv_03);
        mainTabIcon04 = (ImageView) this.findViewById(R.id.tab_iv_04);
        mainTabRedPoint02 = (ImageView) this.findViewById(R.id.tab_red_point_02);
        mainTabRedPoint04 = (ImageView) this.findViewById(R.id.tab_red_point_04);

        this.findViewById(R.id.tab_ll_01).setOnClickListener(this);
        this.findViewById(R.id.tab_ll_02).setOnClickListener(this);
        this.findViewById(R.id.tab_ll_03).setOnClickListener(this);
        this.findViewById(R.id.tab_ll_04).setOnClickListener(this);
        baseTitle = (BaseTitle) this.findViewById(R.id.title);

        // This must be assigned before setDefaultFragment, because switchContent begins its
        // transaction from this manager.
        fragmentManager = getSupportFragmentManager();
        // 设置默认fragment
        setDefaultFragment();

        // 初始化数据库
        DBManager.getInstance().initData();
        // 设置监听器
        registerReceiver();
        // 定位: the bridge's getLocation answers with this fix
        location();

        // The nested checks avoid reading fields of a null user. The auto-login broadcast is only
        // sent when the user has an mid but no pwd.
        if (App.getsInstance().getUser_2() != null) {
            // 无密码但有 mid 时自动登录 IM
            if (App.getsInstance().getUser_2().pwd == null && App.getsInstance().getUser_2().mid != null) {
                // This goes through the receiver registered a few lines above, so registerReceiver
                // must run first or the broadcast would go unhandled.
                sendBroadcast(new Intent().setAction("user_login_auto_action"));
            }
        }


        // Handles the case where the activity was launched by an ACTION_VIEW deep link.
        htmlOpen();
    }

    // 初始化 tab
    private void setDefaultFragment() {
        // On the first switchContent call nothing is shown yet, so it only adds the fragment and
        // skips handleTabClick. The requested tab is therefore highlighted explicitly here. With
        // no extra, the tab colours stay as the layout sets them.
        if (getIntent().hasExtra(INIT_ITEM_TYPE)) {
            showFragment(getIntent().getByteExtra(INIT_ITEM_TYPE, PAGE_MAIN_01));
            handleTabClick(getIntent().getByteExtra(INIT_ITEM_TYPE, PAGE_MAIN_01));
        } else {
            showFragment(PAGE_MAIN_01);
        }
    }

    @Override
    public void onClick(View v) {

        // Tab taps only change the page; recolouring happens inside switchContent once the
        // fragment actually changes.
        switch (v.getId()) {
            case R.id.tab_ll_01:
                showFragment(PAGE_MAIN_01);

                break;
            case R.id.tab_ll_02:
                showFragment(PAGE_MAIN_02);
                // Opening tab 2 counts as seeing what the marker announced, so it is cleared.
                // INVISIBLE keeps the marker's layout space.
                if (mainTabRedPoint02.isShown()) {
                    mainTabRedPoint02.setVisibility(View.INVISIBLE);
                }

                break;
            case R.id.tab_ll_03:
                showFragment(PAGE_MAIN_03);

                break;
            case R.id.tab_ll_04:

                showFragment(PAGE_MAIN_04);
                break;

            default:
                XLog.e("not have page");
                break;
        }
    }

    /**
     * currPage and the title are updated before the transaction, so broadcasts arriving afterward
     * see the new page. Example: type 3 creates MineFragment if needed, hides the title bar,
     * switches to it and sends "user_my_list".
     */
    public void showFragment(byte type) {
        currPage = type;
        initTitle(type);
        switch (type) {
            case PAGE_MAIN_01:
                if (mainTabFragment01 == null) {
                    mainTabFragment01 = new MallFragment();
                }
                // Uses the logged-in user's channel name when it is non-empty. Otherwise it falls
                // back to the fixed default title.
                if (App.getsInstance().getUser_2() != null && App.getsInstance().getUser_2().channel_name != null && App.getsInstance().getUser_2().channel_name.length() > 0) {
                    baseTitle.setTitleContent(App.getsInstance().getUser_2().channel_name);
                } else {
                    baseTitle.setTitleContent("青松");
                }

                // The same instance is passed on every visit. After the first call, switchContent
                // shows that instance again instead of adding a new one.
                switchContent(mainTabFragment01, type);
                break;
            case PAGE_MAIN_02:
                if (mainTabFragment02 == null) {
                    mainTabFragment02 = new NewsFragment();
                }
                baseTitle.setTitleContent("资讯");

                switchContent(mainTabFragment02, type);
                break;

            case PAGE_MAIN_03:

                if (mainTabFragment03 == null) {
                    mainTabFragment03 = new SystemMessageFragment();

                }
                baseTitle.setTitleContent("消息");
                switchContent(mainTabFragment03, type);

                break;
            case PAGE_MAIN_04:
                if (mainTabFragment04 == null) {
                    mainTabFragment04 = new MineFragment();
                }
                // The title text is cleared even though initTitle has just hidden the title bar
                // for this page.
                baseTitle.setTitleContent("");
                switchContent(mainTabFragment04, type);

                // Sent on every visit to tab 4, not only the first one.
                sendBroadcast(new Intent().setAction("user_my_list"));

                break;

            default:
                break;
        }
    }

    /**
     * Tabs 1 to 3 share a visible title bar with the same background. Tab 4 removes the bar
     * entirely with GONE, so the content area can take its space.
     */
    private void initTitle(int type) {
        switch (type) {
            case PAGE_MAIN_01:
            case PAGE_MAIN_02:
            case PAGE_MAIN_03:
                baseTitle.setVisibility(View.VISIBLE);
                baseTitle.setTitleBgResource(R.drawable.bg_item_shape_middle);
                break;
            case PAGE_MAIN_04:
                baseTitle.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    // 切换页面
    public void switchContent(Fragment to, byte pageType) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currFragment == null) {
            transaction.add(R.id.main_context, to).commit();
        } else if (currFragment != to) {
            handleTabClick(pageType);

            if (!to.isAdded()) {
                transaction.hide(currFragment).add(R.id.main_context, to).commit();
            } else {
                // Re-showing an existing fragment uses commitAllowingStateLoss, so it does not
                // throw if this runs after state has been saved. The add paths use plain commit.
                transaction.hide(currFragment).show(to).commitAllowingStateLoss();
            }
        }
        currFragment = to;
    }

    // tab 颜色 图标 改变
    private void handleTabClick(byte position) {

        mainTabTv01.setTextColor(getResources().getColor(R.color.text_color_6));
        mainTabTv02.setTextColor(getResources().getColor(R.color.text_color_6));
        mainTabTv03.setTextColor(getResources().getColor(R.color.text_color_6));
        mainTabTv04.setTextColor(getResources().getColor(R.color.text_color_6));

        mainTabIcon01.setImageResource(R.mipmap.ic_tabbar_home_normal);
        mainTabIcon02.setImageResource(R.mipmap.ic_tabbar_news_normal);
        mainTabIcon03.setImageResource(R.mipmap.ic_tabbar_custom_normal);
        mainTabIcon04.setImageResource(R.mipmap.ic_tabbar_me_normal);

        switch (position) {
            case PAGE_MAIN_01:
                mainTabTv01.setTextColor(getResources().getColor(R.color.text_color_blue));
                mainTabIcon01.setImageResource(R.mipmap.ic_tabbar_home_presser);
                break;
            case PAGE_MAIN_02:
                mainTabTv02.setTextColor(getResources().getColor(R.color.text_color_blue));
                mainTabIcon02.setImageResource(R.mipmap.ic_tabbar_news_presser);
                break;
            case PAGE_MAIN_03:
                mainTabTv03.setTextColor(getResources().getColor(R.color.text_color_blue));
                mainTabIcon03.setImageResource(R.mipmap.ic_tabbar_custom_presser);
                break;
            case PAGE_MAIN_04:
                mainTabTv04.setTextColor(getResources().getColor(R.color.text_color_blue));
                mainTabIcon04.setImageResource(R.mipmap.ic_tabbar_me_presser);
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of finishing, so this activity and its
        // fragments stay alive.
        startActivity(new Intent(Intent.ACTION_MAIN).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addCategory(Intent.CATEGORY_HOME));
    }

  /*
   *  返回回调 通知子界面
   */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are routed by request code. Code 1 goes to tabs 1 and 2 if they exist, and code
        // 2 goes to tab 1. Code 10 with RESULT_OK refreshes the title's left text from the cached
        // cityName, which defaults to "全国".
        super.onActivityResult(requestCode, resultCode, data);
        XLog.d(TAG, "requestCode:" + requestCode);
        if (requestCode == 1 && mainTabFragment01 != null) {
            mainTabFragment01.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 1 && mainTabFragment02 != null) {
            mainTabFragment02.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 2) {
            mainTabFragment01.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 10 && resultCode == RESULT_OK) {
            baseTitle.getLeftText().setText(PreferencesUtil.getString("cityName", "全国"));
        }

    }

    /**
     * It stays null until initSensor assigns it, and every lifecycle method checks for null first.
     * The shake detection is therefore only active after initSensor has run.
     */
    private SensorManager sensorManager = null;

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {
            // The listener is removed in both onPause and onStop. unregisterListener tolerates a
            // listener that is not registered, so the second call is harmless.
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sensorManager != null) {
            // The listener is registered again on every resume, which pairs with the unregister in
            // onPause.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }

        // The version query runs on every resume, not only at launch.
        checkVersion();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guard protects against teardown happening before registerReceiver ever ran.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    // 广播注册
    private void registerReceiver() {
        // The receiver object is built once. The filter below is rebuilt and registered each time
        // this method runs.
        if (receiver == null) {
            // 更新广播
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The optional "message" extra is read as a Messages object. The friend
                    // broadcasts need it, and they only act when it and its uid are non-null.
                    Messages msg = null;
                    if (intent.hasExtra("message")) {
                        msg = (Messages) intent.getExtras().get("message");
                    }
                    XLog.d(TAG, intent.getAction());

                    switch (intent.getAction()) {
                        case "user_login_action":
                            // Each initialised tab reloads its data after login. Tabs that were
                            // never opened load their own data when created later.
                            if (mainTabFragment01 != null) {
                                ((MallFragment) mainTabFragment01).initData();
                            }
                            if (mainTabFragment02 != null) {
                                ((NewsFragment) mainTabFragment02).initData();
                            }
                            if (mainTabFragment03 != null) {
                                ((SystemMessageFragment) mainTabFragment03).initData();
                            }
                            if (mainTabFragment04 != null) {
                                ((MineFragment) mainTabFragment04).initData();
                            }

                            break;
                        case "user_login_auto_action":
                            // The IM session is logged out first, then logged in again using the
                            // user's mid and an MD5 hash of a fixed password string.
                            IMControl.getInstance().logoutIM();
                            IMControl.getInstance().loginIM(App.getsInstance().getUser_2().mid, MD5.toMD5("888888"));

                            break;
                        case "user_logout_action":
                            // Tab 1 is switched in and the other tabs are reset before goLogin,
                            // and then this screen is finished, so its state is cleared before the
                            // login screen takes over.
                            showFragment(PAGE_MAIN_01);
                            if (mainTabFragment04 != null) {
                                ((MineFragment) mainTabFragment04).initData();
                                ((MineFragment) mainTabFragment04).hideMarketRed();
                            }
                            if (mainTabFragment03 != null) {
                                ((SystemMessageFragment) mainTabFragment03).clearMsg();
                            }
                            App.getsInstance().goLogin();
                            finish();
                            break;

                        case "sns_reqfriend":
                            if (msg != null && msg.uid != null) {
                                requestUserInfo(msg.uid, "sns_reqfriend");

                                // When tab 2 is already in view, no marker is raised, because the
                                // user is on that page.
                                if (currPage != PAGE_MAIN_02) {
                                    mainTabRedPoint02.setVisibility(View.VISIBLE);
                                }

                            }

                            break;

                        case "sns_acfriend":
                            if (msg != null && msg.uid != null) {
                                requestUserInfo(msg.uid, "sns_acfriend");
                            }

                            break;

                        // This action is registered in the filter but performs nothing here.
                        case "user_del_friend_action":

                            break;

                        case "user_update_action":
                            if (mainTabFragment04 != null) {
                                ((MineFragment) mainTabFragment04).initData();
                            }

                            break;

                        case "wallet_changed":
                            if (mainTabFragment04 != null) {
                                ((MineFragment) mainTabFragment04).updateWallet();
                            }

                            break;

                        case "order_changed":
                            if (mainTabFragment04 != null) {
                                ((MineFragment) mainTabFragment04).showMarketRed();
                            }

                            break;

                        case "msg_update":
                            if (mainTabFragment03 != null) {
                                ((SystemMessageFragment) mainTabFragment03).initMsgRed();
                            }

                        // msg_update has no break, so after refreshing the message red dot it
                        // falls into this case and stops at its break. hide_main_red itself does
                        // nothing.
                        case "hide_main_red":

                            break;
                        case "user_changer_photo":
                            if (mainTabFragment04 != null) {
                                ((MineFragment) mainTabFragment04).initTitle();
                            }

                            break;

                        case "sns_unread_count_action":
                            if (mainTabFragment03 != null) {
                                ((SystemMessageFragment) mainTabFragment03).updateMsg();
                            }
                            break;
                        default:

                            break;
                    }
                }
            };
        }

        // 声明广播要处理的action列表
        IntentFilter filter = new IntentFilter();
        filter.addAction("user_login_action");    // 登录
        filter.addAction("user_logout_action");    // 注销
        filter.addAction("user_login_auto_action");    // 自动登录
        filter.addAction("user_update_action");    // 个人信息更改;
        filter.addAction("wallet_changed");    // 钱包更新;
        filter.addAction("order_changed"); // 有新订单
        filter.addAction("hide_main_red");  // 隐藏红点
        filter.addAction("msg_update"); // 消息更新
        filter.addAction("user_changer_photo"); // 更换头象
        filter.addAction("sns_unread_count_action"); // 消息更新
        filter.addAction("sns_reqfriend"); // 好友请求
        filter.addAction("sns_acfriend"); // 好友通过
        filter.addAction("user_del_friend_action"); // 删除好友
        // On API 33 (TIRAMISU) and above, the receiver is registered as not exported, so
        // broadcasts from other apps are not delivered to it. The app's own sendBroadcast calls
        // still reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }


    }

    /**
     * Fetches the friend's account asynchronously, then stores it according to the action. A
     * friend request goes to the new-friend table with status from the account and 0 as the third
     * argument. An accepted friend goes to the friend table. The tab-2 fragment is only refreshed
     * when it is a FriendFragment.
     */
    private void requestUserInfo(String uid, final String action) {
        UserApi.getUserInfo(uid, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Account friend = (Account) obj;
                if (action.equals("sns_reqfriend")) {
                    NewFriendAct.updateNewFriendDB(friend, friend.friend_status, 0);
                    if (mainTabFragment02 instanceof FriendFragment) {
                        ((FriendFragment) mainTabFragment02).initRedPointFriend();
                    }
                } else if (action.equals("sns_acfriend")) {
                    FriendListAct.updateFriendDB(friend);
                    if (mainTabFragment02 instanceof FriendFragment) {
                        ((FriendFragment) mainTabFragment02).initData();

                    }
                }
            }
        });
    }

    // 检查版本
    public void checkVersion() {
        // The server's VersionInfo is handed straight to VersionManager along with this activity,
        // which acts as the context.
        XLog.d(TAG, "checkVersion");
        BaseApi.getVersion(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                VersionInfo info = (VersionInfo) obj;
                VersionManager.initVersion(MainAct.this, info);
            }
        });
    }

    private void initSensor() {
        // The manager is fetched only once. onResume registers the accelerometer only after this
        // has run.
        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values holds acceleration in m/s² for the x, y and z axes, with gravity included.
        float[] values = event.values;
        float x = values[0]; // x轴方向的重力加速度，向右为正
        float y = values[1]; // y轴方向的重力加速度，向前为正
        float z = values[2]; // z轴方向的重力加速度，向上为正

        // The threshold is applied to each axis separately. Resting gravity is about 9.8, so a
        // reading needs roughly twice gravity on one axis. Example: x = 20.3 exceeds 19 and opens
        // DebugAct. Every event past the threshold starts the activity again.
        int medumValue = 19;// 摇晃阈值
        if (Math.abs(x) > medumValue || Math.abs(y) > medumValue || Math.abs(z) > medumValue) {
            startActivity(new Intent(this, DebugAct.class));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * It reads whatever getIntent returns, so onNewIntent must call setIntent before calling this.
     * Each query parameter is copied into an AutoItem.Action, and a parameter absent from the URI
     * stays null.
     */
    private void htmlOpen() {
        Intent i_getvalue = getIntent();
        String action = i_getvalue.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = i_getvalue.getData();
            if (uri != null) {
                AutoItem.Action actionHtml = new AutoItem.Action();
                actionHtml.type = uri.getQueryParameter("type");
                actionHtml.id = uri.getQueryParameter("id");
                actionHtml.img = uri.getQueryParameter("img");
                actionHtml.key = uri.getQueryParameter("key");
                actionHtml.showarg = uri.getQueryParameter("showarg");
                actionHtml.subtitle = uri.getQueryParameter("subtitle");
                actionHtml.title = uri.getQueryParameter("title");
                actionHtml.url = uri.getQueryParameter("url");
                AutoAdapter.toAction(this, actionHtml);
            }
        }
    }

    /**
     * Per-popup flag prefix. The stored key is the prefix, an underscore and the popup id, for
     * example "SP_POP_SHOW_KEY_42".
     */
    public final static String SP_POP_SHOW_KEY = "SP_POP_SHOW_KEY";

    private void requestPop() {
        MarketApi.indexPop(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                WPop pop = (WPop) obj;
                // A popup is shown only when the server marks it hidden == 0 and its id has not
                // been flagged as already used.
                if (pop.hidden == 0 && !PreferencesUtil.getBoolean(SP_POP_SHOW_KEY + "_" + pop.id)) {
                    showAct(pop);
                }
            }
        });
    }

    private void showAct(final WPop pop) {
        // The dialog cannot be dismissed by touching outside it, so it closes only through its two
        // buttons.
        final Dialog dialog = new Dialog(this, R.style.DialogFullScreenZoomAnim);
        dialog.setContentView(R.layout.dialog_act);
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        // Removing the decor padding and using WRAP_CONTENT makes the window fit the popup image
        // exactly.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        final ImageView dialogBg = (ImageView) dialog.findViewById(R.id.dialog_act_img);
        // The image is loaded asynchronously by xUtils into the dialog's image view, using options
        // from ImageUtils.getImageOptions(-1).
        x.image().bind(dialogBg, pop.image, ImageUtils.getImageOptions(-1));

        dialog.findViewById(R.id.dialog_act_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing does not set the flag, so the same popup can appear again on a later
                // request.
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.dialog_act_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainAct.this, H5Act.class).putExtra("url", pop.url));
                // Only tapping the action button marks this popup id as seen, which stops
                // requestPop from showing it again.
                PreferencesUtil.putBoolean(SP_POP_SHOW_KEY + "_" + pop.id, true);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // 定位
    public void location() {
        XLog.d(TAG, "location");
        // This callback is the only place that fills App's lat, lng and address.
        LocationService.getInstance().initLocation(this, new LocationService.ILocationCallback() {
            @Override
            public void onLocationSuccess(final AMapLocation amapLocation) {
                // The coordinates and address are cached on App before the city comparison, so
                // they update even if the user declines the switch.
                App.getsInstance().lat = amapLocation.getLatitude();
                App.getsInstance().lng = amapLocation.getLongitude();
                App.getsInstance().address = amapLocation.getAddress();

                XLog.d(TAG, amapLocation.getCity());
                // 更新缓存
                if (!PreferencesUtil.getString("cityName").equals(amapLocation.getCity())) {
                    UIUtils.alert(MainAct.this, "提示", "当前系统定位您在" + amapLocation.getCity() + ",是否切换?", "取消", "切换", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtils.dismissAlertDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // On confirm, the city is persisted and the title text is updated, and
                            // App.initCity is called, all before the dialog closes.
                            PreferencesUtil.putString("cityName", amapLocation.getCity());
                            baseTitle.getLeftText().setText(amapLocation.getCity());
                            App.getsInstance().initCity();
                            UIUtils.dismissAlertDialog();
                        }
                    });
                }
                // The service is torn down after the first successful fix, so each location() call
                // produces at most one fix.
                LocationService.getInstance().onDestroy();
            }

            @Override
            public void onLocationFailed(int errorCode, String errorInfo) {
                // Only error code 100 leads to a prompt. Every other failure is ignored.
                if (errorCode == 100) {
                    UIUtils.alert(MainAct.this, null, "获取定位信息将使你能快速的找到想要到信息\n设置-权限管理-蓝鲸", "取消", "去开启", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtils.dismissAlertDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent localIntent = new Intent();
                            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // On API 9 and above this opens the system application-details screen
                            // for this package. Older devices open the settings app's
                            // InstalledAppDetails activity by class name, passing the package as
                            // an extra.
                            if (Build.VERSION.SDK_INT >= 9) {
                                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                            } else if (Build.VERSION.SDK_INT <= 8) {
                                localIntent.setAction(Intent.ACTION_VIEW);
                                localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                            }

                            startActivity(localIntent);
                            UIUtils.dismissAlertDialog();
                        }
                    });
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission result goes to LocationService before the superclass, so location can
        // continue once the user grants permission.
        LocationService.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // The branches are checked in order: an exit request wins over a tab request, which
            // wins over a deep link.
            boolean isExist = intent.getBooleanExtra(EXIST, false);
            if (isExist) {
                XLog.d("GAO", 5);
                finish();
                // The listener on App, when present, is notified after finish is requested.
                if (App.getsInstance().onMainFinishLister != null) {
                    App.getsInstance().onMainFinishLister.s();
                }
            } else if (intent.hasExtra(INIT_ITEM_TYPE)) {
                // A switch made here recolours the tabs through switchContent only when the target
                // tab differs from the current one.
                showFragment(intent.getByteExtra(INIT_ITEM_TYPE, PAGE_MAIN_01));
            } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                // The new intent is stored first, because htmlOpen reads getIntent rather than
                // taking a parameter.
                setIntent(intent);
                htmlOpen();
            }
        }
    }
}
