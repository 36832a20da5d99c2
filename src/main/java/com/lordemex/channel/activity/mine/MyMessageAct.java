/*
 * Shows a user's profile page: a header with avatar, organisation, phone, monthly policy count and
 * monthly premium, then a list of products with their sales share, and a footer that explains the
 * share. initView builds the pull-to-refresh list with the header and footer attached, initTitle
 * styles the title bar and its edit button, and initData picks a mode from the intent before
 * calling requestMessage. requestMessage fetches an Account through UserApi, fills the header and
 * swaps the product list into InsuranceAdapter. With an id extra, the page shows contact actions
 * (call, SMS, chat); without one, it is the signed-in user's own page and the cached user's avatar
 * is kept in sync.
 */
package com.lordemex.channel.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.activity.customer.CallService;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.http.api.UserApi;
import com.lordemex.channel.thirdparty.im.IMControl;
import com.lordemex.channel.utils.RoundProgressBar;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyMessageAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    /**
     * Intent extra key for the id of the user to show; when it is absent the page loads with mid
     * left empty.
     */
    public static final String MY_MESSAGE_ID = "MY_MESSAGE_ID";
    private View headView;
    private LinearLayout footView;
    private ImageView headPortraitIv;
    private TextView userDutyTv,monthNumberTv,monthPremiumTv;
    private TextView userPhoneTv;
    private PullToRefreshListView listView;
    private DefaultView defaultView;
    private TextView footTv;
    private BaseTitle title;
    /**
     * Product rows shown by the adapter; requestMessage replaces this reference, and the adapter
     * reads the field on every call, so it sees the new list.
     */
    private List<Account> homeData = new ArrayList<>();
    private InsuranceAdapter adapter;
    /**
     * Latest successful response, kept so the call and SMS handlers can read the mobile number; it
     * stays null until the first load succeeds.
     */
    private Account page;
    /**
     * Id sent to UserApi.getUserMessage; empty means the own-profile mode, which initData and
     * requestMessage both test.
     */
    private String mid = "";
    private LinearLayout messageLayout;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_home_page);
        // The header and footer must be added before an adapter is set, which happens only later
        // in initAdapter after the first response.
        listView = (PullToRefreshListView) findViewById(R.id.act_mymessage_list_view);
        headView = LayoutInflater.from(this).inflate(R.layout.item_home_page_view, null);
        listView.getRefreshableView().addHeaderView(headView);
        footView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_my_message_view, null);
        listView.getRefreshableView().addFooterView(footView);
        // Only pull-down from the top starts a refresh; each refresh reloads the whole profile.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        defaultView = (DefaultView) findViewById(R.id.act_mymessage_def_view);
        title = (BaseTitle) findViewById(R.id.title);
        headPortraitIv = (ImageView) headView.findViewById(R.id.person_head_portrait);
        headPortraitIv.setOnClickListener(this);
        userDutyTv = (TextView) headView.findViewById(R.id.person_duty_tv);
        userPhoneTv = (TextView) headView.findViewById(R.id.person_phone);
        headView.findViewById(R.id.act_month_number_item).setOnClickListener(this);
        headView.findViewById(R.id.act_month_premium_item).setOnClickListener(this);
        monthNumberTv = (TextView) headView.findViewById(R.id.act_month_number_money_tv);
        monthPremiumTv = (TextView) headView.findViewById(R.id.act_month_premium_money_tv);
        footView.findViewById(R.id.foot_layout).setOnClickListener(this);
        footTv = (TextView) footView.findViewById(R.id.message_act_foot_tex);
        footTv.setTextColor(Color.parseColor("#FA8616"));
        messageLayout = (LinearLayout)headView.findViewById(R.id.my_message_layout);
        headView.findViewById(R.id.message_phone).setOnClickListener(this);
        headView.findViewById(R.id.my_message).setOnClickListener(this);
        headView.findViewById(R.id.message_infor).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // The id extra switches to viewing someone else: the contact row is shown, and the own
        // phone, the edit button and the footer text and image are hidden. Without it the opposite
        // set is shown.
        if(getIntent().hasExtra(MY_MESSAGE_ID)){
            mid = getIntent().getStringExtra(MY_MESSAGE_ID);
            messageLayout.setVisibility(View.VISIBLE);
            userPhoneTv.setVisibility(View.GONE);
            // titleRightTv is assigned in initTitle, so this line needs initTitle to have run
            // first or it throws a NullPointerException.
            titleRightTv.setVisibility(View.GONE);
            footTv.setVisibility(View.GONE);
            findViewById(R.id.message_act_foot_img).setVisibility(View.GONE);
        }
        else{
            messageLayout.setVisibility(View.GONE);
            userPhoneTv.setVisibility(View.VISIBLE);
            titleRightTv.setVisibility(View.VISIBLE);
            footTv.setVisibility(View.VISIBLE);
            findViewById(R.id.message_act_foot_img).setVisibility(View.VISIBLE);
        }
        requestMessage();
    }

    /**
     * The title bar's right-hand text, used as the edit button; initData also toggles its
     * visibility by mode.
     */
    private TextView titleRightTv;
    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        titleRightTv = title.getRightText();
        titleRightTv.setText("编辑");
        titleRightTv.setTextColor(Color.parseColor("#FFFFFF"));
        title.setTitleBgColor(Color.parseColor("#3391E9"));
        title.getTitleText().setTextColor(Color.parseColor("#FFFFFF"));
        title.getLeftImage().setImageResource(R.mipmap.ic_title_back_w);
        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens profile editing with request code 0; onActivityResult reloads the page
                // when it returns RESULT_OK.
                startActivityForResult(new Intent(MyMessageAct.this,MyProfileAct.class),0);
            }
        });
    }

    private void requestMessage() {
        UserApi.getUserMessage(mid,new AsyncCallback() {
            @Override
            public void onSuccess(Object object) {
                // A null result is treated as "no data": the default empty view is shown instead
                // of the page contents.
                page = (Account) object;
                if(page != null){
                    // Broadcast on every successful load so other screens listening for this
                    // action can refresh the user's photo.
                    sendBroadcast(new Intent().setAction("user_changer_photo"));
                    listView.onRefreshComplete();
                    defaultView.setVisibility(View.GONE);
                    userDutyTv.setText(page.org_name);
                    userPhoneTv.setText(page.mobile);
                    monthNumberTv.setText(String.valueOf(page.nums));
                    monthPremiumTv.setText(page.premiums);
                    setTitleContent(page.name);
                    ImageOptions imageOptions = new ImageOptions.Builder().setRadius(SizeUtils.dip2px(38.0F)).setCrop(true)
                            .setLoadingDrawableId(R.mipmap.ic_default_avatar).setFailureDrawableId(R.mipmap.ic_default_avatar).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
                    // The avatar is loaded only for a non-empty URL; otherwise the view keeps
                    // whatever image it already shows.
                    if(page.img != null && page.img.length() > 0){
                        x.image().bind(headPortraitIv, page.img,imageOptions);
                    }
                    // The footer explains the sales share, so it is hidden when there are no
                    // product rows to explain.
                    if(page.list != null && page.list.size() > 0){
                        footView.setVisibility(View.VISIBLE);
                    }
                    else{
                        footView.setVisibility(View.GONE);
                    }
                    homeData = page.list;
                    // Creates the adapter on the first load and only notifies it on later loads,
                    // since it reads homeData directly.
                    initAdapter();
                    // Only in own-profile mode is the avatar copied into the app-wide user, so
                    // viewing another user never overwrites the cached account.
                    if(TextUtils.isEmpty(mid)){
                        Account user2 = App.getsInstance().getUser_2();
                        user2.avatar = page.img;
                        App.getsInstance().setUser(user2);
                    }
                }else{
                    listView.onRefreshComplete();
                    defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // The refresh spinner is stopped on failure too, or it would keep spinning after a
                // failed pull.
                listView.onRefreshComplete();
                UIUtils.toastShort(msg);
            }
        });
    }

    public void initAdapter() {
        if (adapter == null) {
            adapter = new InsuranceAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.foot_layout:
                // Shows a one-button dialog explaining that a product's share is its portion of
                // this month's total premium.
                UIUtils.alert(this, "比例说明", "产品销量占比即本月\n销售该款保险占本月总保费的比例", "我知道了", null,null,null);
                break;
            case R.id.message_phone:
                // Both contact actions need page, so taps before the first successful load do
                // nothing.
                if(page != null){
                    call(page.mobile);
                }
                break;
            case R.id.my_message:
                if(page != null && !page.mobile.isEmpty()){
                    // Opens the system SMS composer addressed to the user's mobile number through
                    // a smsto: URI.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + page.mobile));
                    startActivity(intent);
                }
                break;
            case R.id.message_infor:
                try{
                    // Opens a chat with the viewed user's id; any exception from the IM layer is
                    // only printed, so a failed chat start leaves the page unchanged.
                    IMControl.getInstance().gotoChat(MyMessageAct.this, mid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        requestMessage();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Uses the same full reload as pull-down, since the data is a single profile rather than
        // pages.
        requestMessage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list position to a row index by removing header rows; with one header,
        // position 1 becomes row 0.
        int index = position - listView.getRefreshableView().getHeaderViewsCount();
    }

    /**
     * View holder for one product row, stored as the row view's tag so recycled rows skip the
     * findViewById lookups.
     */
    public class Holder {
        public RoundProgressBar progressTv;
        public TextView insuranceNameTv;
        public TextView insuranceMoneyTv;
        public TextView insuranceNumberTv;
    }

    public class InsuranceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The server may send no product list
            return homeData == null ? 0 : homeData.size();
        }

        @Override
        public Account getItem(int position) {
            return homeData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(MyMessageAct.this).inflate(R.layout.item_insurance_view, null);
                holder.progressTv = (RoundProgressBar) convertView.findViewById(R.id.progress_bar_percentage);
                holder.insuranceNameTv = (TextView) convertView.findViewById(R.id.person_insurance_name_tv);
                holder.insuranceNumberTv = (TextView) convertView.findViewById(R.id.person_insurance_number_tv);
                holder.insuranceMoneyTv = (TextView) convertView.findViewById(R.id.person_insurance_money_tv);
                convertView.setTag(holder);
            } else {
                // A recycled row already carries its holder, so only the data binding below runs
                // again.
                holder = (Holder) convertView.getTag();
            }

            Account home = getItem(position);
            holder.insuranceNameTv.setText(home.goods_name);
            // Colours only the number and appends the unit text, so nums 3 renders as a blue "3"
            // followed by the unit; the premium below works the same way in red.
            holder.insuranceNumberTv.setText(Html.fromHtml("<font color='#508CEE'>" + String.valueOf(home.nums) + "</font>件"));
            holder.insuranceMoneyTv.setText(Html.fromHtml("<font color='#ED635B'>" + home.premium + "</font>元"));
            // Sets the ring to the row's percent value as sent by the server.
            holder.progressTv.setProgress(home.percent);
            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity that reports RESULT_OK triggers a reload, whatever the request
        // code.
        if (resultCode == RESULT_OK) {
            requestMessage();
        }
    }

    /**
     * Asks for confirmation with the number as the dialog message before dialling; the first
     * button only closes the dialog.
     */
    private void call(final String number){
        UIUtils.alert(MyMessageAct.this, null, number,
                "取消", "呼叫", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtils.dismissAlertDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtils.dismissAlertDialog();
                        // CallService reports failure through codes: -1 opens a dialog that offers
                        // the app's system settings page for granting the phone permission, -2
                        // shows a short "wrong number" toast, and any other code is ignored.
                        CallService.getInstance().initCall(MyMessageAct.this, number, new CallService.PhoneCallback() {
                            @Override
                            public void onCallSuccess() {

                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                if (code == -1) {
                                    UIUtils.alert(MyMessageAct.this, null, "你未允许九宝通获取拨号权限，您可以在系统设置中打开电话权限",
                                            "取消", "去开启", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    UIUtils.dismissAlertDialog();
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // NEW_TASK lets the settings screen start as its own
                                                    // task from this dialog callback.
                                                    Intent localIntent = new Intent();
                                                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    // The two branches cover every API level: level 9
                                                    // and up use the app details settings action for
                                                    // this package, older levels open the settings app's
                                                    // InstalledAppDetails screen with the package name
                                                    // as an extra.
                                                    if (Build.VERSION.SDK_INT >= 9) {
                                                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                                        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                                    } else if (Build.VERSION.SDK_INT <= 8) {
                                                        localIntent.setAction(Intent.ACTION_VIEW);
                                                        localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                                        localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                                                    }
                                                    startActivity(localIntent);
                                                    // The dialog is closed after the settings screen is
                                                    // started, so it is gone when the user comes back.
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
}
