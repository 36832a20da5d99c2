package com.lordemex.channel.activity.customer;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordatec.wheelview.DateChooseWheelViewDialog;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.bean.entity.Customer;
import com.lordemex.channel.http.api.CustomerApi;
import com.lordemex.channel.utils.TimeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.XLog;
import com.lordemex.channel.view.DialogBuilder;
import com.lordemex.channel.view.UserIconView;
import com.lordemex.util.AsyncCallback;

import org.xutils.x;

public class TodoCallBackAct extends BaseActivity implements DialogBuilder.OnItemOptionListener {

    /**
     * Key for the Customer extra; initData reads it with getExtras().get and casts, so the stored
     * value must be a Customer.
     */
    public static final String  EXTRA_CUSTOMER = "EXTRA_CUSTOMER";
    public static final int CUS_TYPE_ORDINARY = 0;//普通
    public static final int CUS_TYPE_SELECTED = 1;//意向
    public static final int CUS_TYPE_GIVE = 2;//赠送
    public static final int CUS_TYPE_MONEY = 3;//有效会员

    public static final int CUS_STATUE_LOADING = 0;  //正在跟进
    public static final int CUS_STATUE_HAS_INTENTION = 1;//有意向
    public static final int CUS_STATUE_NO_INTENTION = 2; //无意向
    public static final int CUS_STATUE_INVALID = 4; //无效

    private UserIconView iconView;
    private TextView nameTv,mobileTv,yTv,nTv,nextTimeTv ,remindTimeTv;
    private LinearLayout intentionLayout;
    private Button todoBtn;
    private EditText descEt;

    /**
     * Set only in initData when the extra is present; requestTodo checks it for null before
     * submitting.
     */
    private Customer currCustomer;


    /** 当前选择状态 */
    private int currStatue  = CUS_STATUE_LOADING;
    /** 默认后天联系*/
    private final long NEXT_TIME_DEF = 172800;

    /** 提醒一小时*/
    private final long ONE_HOER_DEF = 3600;
    /** 提醒一天*/
    private final long ONE_DAY_DEF = 86400;



    /** 下次跟进时间 */
    private long nextTime;

    /**
     * setContentView has to come before the findViewById calls; every click registered here is
     * dispatched through onClick below.
     */
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_todo_call_back);
        iconView  = (UserIconView) findViewById(R.id.item_todo_c_icon);
        nameTv = (TextView) findViewById(R.id.item_todo_c_name_tv);
        mobileTv = (TextView) findViewById(R.id.item_todo_c_mobile_tv);

        yTv = (TextView) findViewById(R.id.act_todo_has_intention);
        nTv = (TextView) findViewById(R.id.act_todo_no_intention);

        intentionLayout = (LinearLayout) findViewById(R.id.act_todo_has_intention_layout);
        descEt = (EditText) findViewById(R.id.act_todo_et);
        nextTimeTv = (TextView) findViewById(R.id.act_todo_call_back_next_time_tv);
        remindTimeTv = (TextView) findViewById(R.id.act_todo_call_back_remind_time_tv);

        // The call button, both time rows, the finish button and the two intention labels all
        // route to this activity's onClick.
        findViewById(R.id.item_todo_call).setOnClickListener(this);
        findViewById(R.id.act_todo_call_back_time_01).setOnClickListener(this);
        findViewById(R.id.act_todo_call_back_time_02).setOnClickListener(this);

        todoBtn = (Button) findViewById(R.id.item_todo_btn);
        todoBtn.setOnClickListener(this);
        yTv.setOnClickListener(this);
        nTv.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("跟进反馈");
    }

    @Override
    protected void initData() {
        super.initData();

        // Without the extra nothing below runs, so dialogBuilder stays null and remindTimeTv gets
        // no tag.
        if (getIntent().hasExtra(EXTRA_CUSTOMER)){
            currCustomer = (Customer) getIntent().getExtras().get(EXTRA_CUSTOMER);
            nameTv.setText(currCustomer.name);
            iconView.showIcon(3,currCustomer.img,currCustomer.name);
            mobileTv.setText(currCustomer.mobile);

            // The screen starts from the customer's stored follow_status, so an already-marked
            // customer can be submitted without tapping a label again.
            intentionInit(currCustomer.follow_status);


            // Single-select dialog reused for the reminder choices; the picked option comes back
            // through itemOption.
            dialogBuilder = DialogBuilder.start(this,DialogBuilder.TYPE_SINGLE_SELECT);
            dialogBuilder.setListener(this);
            // Default next follow-up is 48 hours ahead, in seconds: with a current time of
            // 1,700,000,000 s, nextTime becomes 1,700,172,800 s.
            nextTime = (System.currentTimeMillis()/1000) + NEXT_TIME_DEF;
            nextTimeTv.setText(TimeUtils.getDateToString(nextTime,"yyyy年MM月dd日 HH时mm分"));

            // Tag 0 makes "one hour before" the default reminder; requestTodo casts this tag to
            // int.
            remindTimeTv.setTag(0);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.item_todo_call:   //打电话
                call();
                break;
            case R.id.act_todo_has_intention:   //有意向
                intentionInit(1);
                break;
            case R.id.act_todo_no_intention:    //无意向
                intentionInit(2);
                break;
            case R.id.act_todo_call_back_time_01:   //下次跟进时间
                DateChooseWheelViewDialog startDateChooseDialog = new DateChooseWheelViewDialog(TodoCallBackAct.this, new DateChooseWheelViewDialog.DateChooseInterface() {
                    @Override
                    public void getDateTime(String time, boolean longTimeChecked) {
                        XLog.d("[TodoCallBackAct]", time + "long time" + TimeUtils.getStringToDate(time, "yyyy-MM-dd HH:mm"));
                        // The picker returns "yyyy-MM-dd HH:mm"; getStringToDate yields
                        // milliseconds, which are divided by 1000 to match the seconds used
                        // everywhere else.
                        nextTime = TimeUtils.getStringToDate(time, "yyyy-MM-dd HH:mm")/1000;
                        nextTimeTv.setText(TimeUtils.getDateToString(nextTime,"yyyy年MM月dd日 HH时mm分"));
                    }
                }, 20);
                startDateChooseDialog.setDateDialogTitle("下次跟进时间");
                startDateChooseDialog.showDateChooseDialog();
                break;
            case R.id.act_todo_call_back_time_02:   //提醒时间
                // Option group 1 marks these as reminder choices in itemOption; positions 0, 1 and
                // 2 follow the order of remindStr.
                dialogBuilder.addOptionArray(1,remindStr).done().show();
                break;

            case R.id.item_todo_btn:    //完成
                // Disabling blocks duplicate submissions; every early return in requestTodo and
                // both request callbacks enable the button again.
                todoBtn.setEnabled(false);
                requestTodo();
                break;
        }
    }

    private DialogBuilder dialogBuilder;
    /**
     * Order matters: positions 0 and 1 are fixed offsets applied in requestTodo, position 2 opens
     * a date picker.
     */
    private final String[] remindStr = {"提前一小时","提前一天","自定义"};
    /**
     * For the two presets this is computed from nextTime at submit time; for the custom choice it
     * is set directly when the date is picked.
     */
    private long remindTime;


    /**
     * 跟进状态初始化
     */
    private void intentionInit(int statue){
        // currStatue is stored for any value, including codes that match no case below.
        currStatue = statue;
        switch (statue){
            case CUS_STATUE_LOADING:    //正在跟进
                intentionLayout.setVisibility(View.GONE);
                nTv.setBackgroundResource(R.drawable.bg_corner_hollow_blue_small);
                yTv.setBackgroundResource(R.drawable.bg_corner_hollow_blue_small);
                nTv.setTextColor(getMyColor(R.color.text_color_blue));
                yTv.setTextColor(getMyColor(R.color.text_color_blue));
                break;
            case CUS_STATUE_HAS_INTENTION: //有意向
                // Only the has-intention state shows intentionLayout; the other two hide it.
                intentionLayout.setVisibility(View.VISIBLE);
                nTv.setBackgroundResource(R.drawable.bg_corner_hollow_blue_small);
                yTv.setBackgroundResource(R.drawable.btn_bg_shape_blue_small);
                yTv.setTextColor(getMyColor(R.color.color_white));
                nTv.setTextColor(getMyColor(R.color.text_color_blue));
                break;
            case CUS_STATUE_NO_INTENTION: //无意向
                intentionLayout.setVisibility(View.GONE);
                nTv.setBackgroundResource(R.drawable.btn_bg_shape_blue_small);
                yTv.setBackgroundResource(R.drawable.bg_corner_hollow_blue_small);
                yTv.setTextColor(getMyColor(R.color.text_color_blue));
                nTv.setTextColor(getMyColor(R.color.color_white));
                break;
        }
    }


    private void requestTodo(){

        if (currCustomer == null){
            todoBtn.setEnabled(true);
            return;
        }
        // Status 0 means neither label has been chosen, so submission is refused with a toast.
        if (currStatue == CUS_STATUE_LOADING){
            UIUtils.toastShort("您还未标记该用户为意向客户");
            todoBtn.setEnabled(true);
            return;
        }
        // Tag 2 (custom) matches no case, so remindTime keeps the picked value. Example: nextTime
        // 1,700,172,800 with tag 1 gives remindTime 1,700,086,400.
        switch ((int)remindTimeTv.getTag()){
            case 0://提前一小时
                remindTime = nextTime -ONE_HOER_DEF;
                break;
            case 1://提前一天
                remindTime = nextTime -ONE_DAY_DEF;
                break;
        }

        // A no-intention result sends zero for both times; this also overwrites the nextTime field
        // itself.
        if (currStatue == CUS_STATUE_NO_INTENTION){ //无意向
            remindTime= 0;
            nextTime =0;
        }

        // The description is trimmed before sending; status, customer id and both times go with
        // it.
        CustomerApi.todo(currStatue, currCustomer.id,descEt.getText().toString().trim(), nextTime, remindTime, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // RESULT_OK lets the launching screen know the follow-up was recorded before this
                // one closes.
                setResult(RESULT_OK);
                todoBtn.setEnabled(true);
                finish();
            }

            @Override
            public void onFail(int ret, String msg) {
                // The button is enabled again so the user can retry after a failure.
                super.onFail(ret, msg);
                todoBtn.setEnabled(true);
            }
        });


    }


    @Override
    public void itemOption(int optionGroup, String title, int position) {
        if (optionGroup == 1){ //时间
            // The tag is set before the switch, so requestTodo sees the latest choice, including
            // the custom one.
            remindTimeTv.setTag(position);
            switch (position){
                case 0:
                case 1:
                    remindTimeTv.setText(title);
                    break;
                case 2:
                    DateChooseWheelViewDialog startDateChooseDialog = new DateChooseWheelViewDialog(TodoCallBackAct.this, new DateChooseWheelViewDialog.DateChooseInterface() {
                        @Override
                        public void getDateTime(String time, boolean longTimeChecked) {
                            XLog.d("[TodoCallBackAct]", time + "long time" + TimeUtils.getStringToDate(time, "yyyy-MM-dd HH:mm"));
                            // A custom reminder is stored as an absolute time in seconds and does
                            // not depend on nextTime.
                            remindTime = TimeUtils.getStringToDate(time, "yyyy-MM-dd HH:mm")/1000;
                            remindTimeTv.setText(TimeUtils.getDateToString(remindTime,"yyyy年MM月dd日 HH时mm分"));
                        }
                    }, 20);
                    startDateChooseDialog.setDateDialogTitle("下次提醒时间");
                    startDateChooseDialog.showDateChooseDialog();
                    break;
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed to the CallService singleton as well as the base class.
        CallService.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** 打电话 */
    private void call() {
        // Confirmation alert showing the number; only the second button ("呼叫") places the call.
        UIUtils.alert(this,null,currCustomer.mobile,"取消","呼叫",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.dismissAlertDialog();
            }
        },new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.dismissAlertDialog();
                CallService.getInstance().initCall(TodoCallBackAct.this,currCustomer.mobile, new CallService.PhoneCallback() {
                    @Override
                    public void onCallSuccess() {
                    }
                    @Override
                    public void onFailed(int code, String msg) {
                        // Code -1 is handled as a refused call permission, offering to open
                        // settings; -2 shows a wrong-number toast; other codes do nothing.
                        if (code == -1) {
                            UIUtils.alert(TodoCallBackAct.this, null
                                    , "你未允许云途获取拨号权限，您可以在系统设置中打开电话权限", "取消", "去开启", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIUtils.dismissAlertDialog();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent localIntent = new Intent();
                                    // NEW_TASK is added to the settings intent before it is
                                    // launched.
                                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // From SDK 9 on, the app's details page is opened by package
                                    // URI; the other branch names the settings class directly for
                                    // older versions.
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
                        } else if (code == -2) {
                            UIUtils.toastShort("号码有误");
                        }
                    }
                });
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back never closes the screen directly because super is not called: "下次再说" finishes the
        // activity, "去标记" only dismisses the alert.
        UIUtils.alert(this,"提示", "您还没有标记该客户是否为意向用户\n是否确定关闭？","下次再说", "去标记", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.dismissAlertDialog();
                // finish runs 200 ms after the alert is dismissed instead of straight away.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },200);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.dismissAlertDialog();
            }
        });


    }

}
