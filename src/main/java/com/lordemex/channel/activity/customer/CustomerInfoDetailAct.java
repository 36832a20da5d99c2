/*
 * Shows one customer's details and lets the user call the customer's mobile number. initData draws
 * any Customer passed in EXTRA_CUSTOMER_STR straight away and takes the id from it or from
 * EXTRA_CUSTOMER_ID. It then always asks the server for the full record, which replaces customer
 * and redraws the same views. Calling goes through the CallService singleton: a confirmation
 * dialog starts the call, permission and activity results are forwarded back to it, and a
 * successful call opens a follow-up screen. A RESULT_OK from any screen opened here is passed on
 * as this screen's result.
 */
package com.lordemex.channel.activity.customer;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.green.dao.Customer;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.http.api.CustomerApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.UserIconView;
import com.lordemex.util.AsyncCallback;

/**
 * 功能：客户详细资料
 */
public class CustomerInfoDetailAct extends BaseActivity {
    private String TAG = "[CustomerInfoDetailAct]";
    public static final String EXTRA_CUSTOMER_STR = "EXTRA_CUSTOMER_STR";
    public static final String EXTRA_CUSTOMER_ID = "EXTRA_CUSTOMER_ID";
    private Customer customer;
    private UserIconView iconIv;
    private TextView nameTv;
    private TextView mobileTv;
    private TextView cardTypeTv;
    private TextView cardIdTv;
    private TextView birthdayTv;
    private TextView genderTv;
    public LinearLayout birthdayDayLayout;
    /**
     * Id sent with the detail request; stays 0 when neither extra supplies one.
     */
    public long userId;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_customer_info_detail);
        iconIv = (UserIconView) findViewById(R.id.act_customer_item_icon_iv);
        nameTv = (TextView) findViewById(R.id.act_customer_item_name_tv);
        mobileTv = (TextView) findViewById(R.id.act_customer_item_mobile_tv);
        findViewById(R.id.act_customer_item_call_iv).setOnClickListener(this);

        cardTypeTv = (TextView) findViewById(R.id.act_customer_item_card_class_tv);
        cardIdTv = (TextView) findViewById(R.id.act_customer_item_card_num_tv);
        genderTv = (TextView) findViewById(R.id.act_customer_item_card_gender_tv);

        birthdayTv = (TextView) findViewById(R.id.act_customer_item_card_birthday_tv);
        birthdayDayLayout = (LinearLayout) findViewById(R.id.act_customer_item_card_birthday_layout);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("详细资料");
    }

    @Override
    protected void initData() {
        super.initData();
        if(getIntent().hasExtra(EXTRA_CUSTOMER_STR)){
            customer = (Customer) getIntent().getExtras().get(EXTRA_CUSTOMER_STR);
            // getId returns an object that may be null; in that case userId keeps its previous
            // value.
            if (customer != null && customer.getId() != null) userId = customer.getId();
            initCustomerData();
        }
        // When both extras are present, EXTRA_CUSTOMER_ID wins because it is read second.
        if(getIntent().hasExtra(EXTRA_CUSTOMER_ID)){
            userId = (Long) getIntent().getExtras().get(EXTRA_CUSTOMER_ID);
        }
        // Runs even with no extras, in which case it asks for id 0.
        requestCustomerDetail();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.act_customer_item_call_iv:
                // The call button does nothing until a mobile number is known, either from the
                // extra or from the server response.
                if(customer != null && customer.getMobile() != null)
                    call();
                break;
        }
    }

    /**
     * Called once for the passed-in customer and again after the server reply. Most null fields
     * are skipped, so their views keep whatever the first pass wrote.
     */
    private void initCustomerData(){
        if(customer != null){
            if(customer.getName() != null)
                iconIv.showIcon(1,"",customer.getName());
            // Sex code 1 shows male, 2 female; an unset one shows nothing.
            if(customer.getSex() == null)
                genderTv.setText("");
            else if(customer.getSex() == 1)
                genderTv.setText("男");
            else
                genderTv.setText("女");
            // card_type "01".."07" is shown as its label
            int card = isNotNull(customer.getCard_type()) ? Integer.valueOf(customer.getCard_type()) : 0;
            // The code is parsed as a 1-based index into EditAct.cardType, so "03" gives 3 and
            // shows cardType[2]. A code failing isNotNull gives 0, which, like a number past the
            // array's end, shows empty text. A non-numeric code makes Integer.valueOf throw.
            cardTypeTv.setText(card > 0 && card <= EditAct.cardType.length ? EditAct.cardType[card - 1] : "");
            if(customer.getName() != null)
                nameTv.setText(customer.getName());
            if(customer.getMobile() != null)
                mobileTv.setText("联系电话：" + customer.getMobile());

            // A null birthday leaves the row's visibility unchanged; a non-null value that fails
            // isNotNull hides the row.
            if(customer.getBirthday() != null) {
                if(isNotNull(customer.getBirthday())) {
                    birthdayTv.setText(customer.getBirthday());
                    birthdayDayLayout.setVisibility(View.VISIBLE);
                }else {
                    birthdayDayLayout.setVisibility(View.GONE);
                }
            }

            if(isNotNull(customer.getCard_type()) && customer.getCard_type().length() > 0) {
            }

            // The number is written only when present, so an earlier value stays if the server
            // record lacks one.
            if(isNotNull(customer.getId_card())) {
                cardIdTv.setText(customer.getId_card());
            }

            if(isNotNull(customer.getEmail())) {
            }

            if(isNotNull(customer.getProvince())) {
            }

            if(isNotNull(customer.getAddress())) {
            }

            if(isNotNull(customer.getRemarks())) {
            }
        }
    }

    private void requestCustomerDetail(){
        CustomerApi.detail(userId,new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The server record replaces the passed-in object, so later calls and the
                // follow-up screen use it.
                customer = (Customer) obj;
                initCustomerData();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing RESULT_OK on lets the screen that opened this one react whenever a child screen
        // reports success.
        if(resultCode == RESULT_OK)
            setResult(RESULT_OK);
        switch (requestCode){
            // Results of the call are handed to CallService.
            case CallService.REQUEST_CODE_CALL_PHONE:
                CallService.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is forwarded to CallService, whatever its request code.
        CallService.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void call() {
        // Shows the number in a two-button dialog. The first button only closes it; the second
        // closes it and starts the call.
        UIUtils.alert(this, null, customer.getMobile(), "取消", "呼叫", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.dismissAlertDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.dismissAlertDialog();
                CallService.getInstance().initCall(CustomerInfoDetailAct.this, customer.getMobile(), new CallService.PhoneCallback() {
                    @Override
                    public void onCallSuccess() {
                        // The follow-up screen takes the entity Customer class rather than the dao
                        // one, so the needed fields are copied across with follow_status set to 0.
                        com.lordemex.channel.bean.entity.Customer c = new com.lordemex.channel.bean.entity.Customer();
                        c.id = customer.getId();
                        c.name = customer.getName();
                        c.mobile = customer.getMobile();
                        c.img = customer.getImg();
                        c.follow_status = 0;
                        // Request code 1 is not matched by the switch in onActivityResult; only
                        // its RESULT_OK is passed on.
                        startActivityForResult(new Intent(CustomerInfoDetailAct.this,TodoCallBackAct.class).putExtra("EXTRA_CUSTOMER",c),1);
                    }
                    @Override
                    public void onFailed(int code, String msg) {
                        // Code -1 offers a shortcut to the app's settings page, -2 reports a bad
                        // number with a toast, and any other code shows nothing.
                        if(code == -1)
                            UIUtils.alert(CustomerInfoDetailAct.this,null,"你未允许武曲星获取拨号权限，您可以在系统设置中打开电话权限","取消", "去开启", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIUtils.dismissAlertDialog();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent localIntent = new Intent();
                                    // NEW_TASK lets the settings screen open in its own task.
                                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // From API level 9, the app's details page is opened by action
                                    // and package URI. Older levels name the settings component
                                    // directly and pass the package as an extra.
                                    if (Build.VERSION.SDK_INT >= 9) {
                                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        localIntent.setData(Uri.fromParts("package", CustomerInfoDetailAct.this.getPackageName(), null));
                                    } else if (Build.VERSION.SDK_INT <= 8) {
                                        localIntent.setAction("android.intent.action.VIEW");
                                        localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                        localIntent.putExtra("com.android.settings.ApplicationPkgName", CustomerInfoDetailAct.this.getPackageName());
                                    }
                                    startActivity(localIntent);
                                    UIUtils.dismissAlertDialog();
                                }
                            });
                        else if(code == -2)
                            UIUtils.toastShort("号码有误");
                    }
                });
            }
        });
    }
}
