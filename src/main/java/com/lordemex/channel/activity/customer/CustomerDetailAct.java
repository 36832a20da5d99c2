package com.lordemex.channel.activity.customer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.dao.Customer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.bean.entity.InsOrder;
import com.lordemex.channel.bean.entity.TodoList;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.http.api.CustomerApi;
import com.lordemex.channel.utils.TimeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.XLog;
import com.lordemex.channel.view.UserIconView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户详情
 */
public class CustomerDetailAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    /**
     * Intent extra holding the customer id as a string. It must parse with Long.valueOf, because
     * requestCustomerDetail converts it that way. onActivityResult reads it again from the same
     * intent to reload after a child screen reports RESULT_OK.
     */
    public static final String EXTRA_CUSTOMER_ID = "EXTRA_CUSTOMER_ID";

    private View userHeadView, itemView, popView;
    private TextView defView, cNameTv, cMobileTv, itemSubTitleTv, itemSubTitleTv01, typeTv;
    private TextView popEditTv, popDelTv;
    private UserIconView cIconIv;
    private PullToRefreshListView listView;
    private DetailAdapter adapter;

    /**
     * Set only by the detail callback, so it stays null until the first response arrives; click
     * handlers check it before reading fields.
     */
    private Customer customer;
    //类型
    private int currChoseItem = 0;
    //页码
    private int[] pageList = new int[]{1, 1, 1};
    //是否是下拉刷新
    private boolean isRefresh;

    //订单
    private List<InsOrder> insOrders = new ArrayList<>();
    //待办
    private List<TodoList.TodoDetail> todoLists = new ArrayList<>();

    /**
     * One builder shared by the count labels and the adapter's date texts. Every user calls
     * setLength(0) first, so text from an earlier use never leaks into the next label.
     */
    private StringBuilder sb = new StringBuilder();

    /**
     * Builds the view tree and wires listeners only. The list adapter is attached later by
     * initAdapter, once the detail response has arrived.
     */
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_customer_detail);

        listView = (PullToRefreshListView) findViewById(R.id.act_customer_detail_lv);

        listView.getRefreshableView().addHeaderView(userHeadView = LayoutInflater.from(this).inflate(R.layout.view_customer_detail_header, null));
        listView.getRefreshableView().addHeaderView(itemView = LayoutInflater.from(this).inflate(R.layout.view_customer_detail_header_02, null));

        // BOTH enables pull-down, which reloads page 1 of the current tab, and pull-up, which
        // requests the next page. This class handles both through the OnRefreshListener2
        // callbacks.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);

        userHeadView.setOnClickListener(this);

        defView = (TextView) findViewById(R.id.view_customer_item_def_view);
        cIconIv = (UserIconView) findViewById(R.id.view_customer_icon);
        cNameTv = (TextView) findViewById(R.id.view_customer_name);
        cMobileTv = (TextView) findViewById(R.id.view_customer_mobile);
        itemSubTitleTv = (TextView) findViewById(R.id.view_customer_item_sub_title_03);
        itemSubTitleTv01 = (TextView) findViewById(R.id.view_customer_item_sub_title_01);
        typeTv = (TextView) findViewById(R.id.item_todo_type);

        // The cast requires the tag's background in the layout to be a GradientDrawable; any other
        // drawable type throws ClassCastException here. The stroke is 2 pixels wide.
        GradientDrawable myGrad = (GradientDrawable) typeTv.getBackground();
        myGrad.setStroke(2, Color.parseColor("#FFFFFF"));

        findViewById(R.id.view_customer_detail_call_layout).setOnClickListener(this);
        findViewById(R.id.view_customer_detail_sms_layout).setOnClickListener(this);
        findViewById(R.id.view_customer_detail_user_msg_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_detail_bottom_right_btn).setOnClickListener(this);

        // Menu panel holding edit and delete; chickView toggles it from the title bar, and each
        // action hides it again.
        popView = findViewById(R.id.act_customer_right_pop_layout);
        popEditTv = (TextView) findViewById(R.id.act_customer_right_pop_edit_tv);
        popDelTv = (TextView) findViewById(R.id.act_customer_right_pop_del_tv);

        popEditTv.setOnClickListener(this);
        popDelTv.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();

        registerTitleBack();
        setTitleContent("客户信息");
        // The title's right icon opens or closes the edit/delete panel.
        registerTitleRightImg(R.mipmap.ic_customer_title_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chickView();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        // The detail and the policy count are requested independently, so the count label can fill
        // in before or after the detail. With no extra, nothing loads and the list stays empty.
        if (getIntent().hasExtra(EXTRA_CUSTOMER_ID)) {
            requestCustomerDetail(getIntent().getStringExtra(EXTRA_CUSTOMER_ID));
            requestCount(getIntent().getStringExtra(EXTRA_CUSTOMER_ID));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_customer_right_pop_edit_tv://编辑
                // Request code 4 has no branch of its own; any RESULT_OK from the edit screen
                // triggers the generic reload in onActivityResult.
                if (customer != null)
                    startActivityForResult(new Intent(this, CustomerGroupEditAct.class).putExtra("EXTRA_CUS", customer), 4);
                popView.setVisibility(View.GONE);
                break;
            case R.id.act_customer_right_pop_del_tv://删除
                // The panel stays open when no customer is loaded, because hiding happens inside
                // this guard. On success the delete callback closes the screen.
                if (customer != null) {
                    requestCustomerDel(String.valueOf(customer.getId()));
                    popView.setVisibility(View.GONE);
                }
                break;
            case R.id.view_customer_detail_call_layout://打电话
                if (customer != null && customer.getMobile() != null) {
                    call();
                }
                break;
            case R.id.view_customer_detail_sms_layout://短信
                if (customer != null && customer.getMobile() != null) {
                    // ACTION_SENDTO with an smsto: URI opens an SMS composer addressed to the
                    // mobile number. When it returns, the REQUEST_CODE_SMS_PHONE branch in
                    // onActivityResult opens the follow-up screen.
                    Intent intent = new Intent(
                            Intent.ACTION_SENDTO,
                            Uri.parse("smsto:" + customer.getMobile()));
                    startActivityForResult(intent, CallService.REQUEST_CODE_SMS_PHONE);
                }
                break;
            case R.id.view_customer_detail_user_msg_layout://客户信息
                // Request code 1, so a RESULT_OK from the info screen reloads this customer
                // through onActivityResult.
                startActivityForResult(new Intent(this, CustomerInfoDetailAct.class).putExtra("EXTRA_CUSTOMER_STR", customer), 1);
                break;
        }
    }

    /**
     * Each header field is written only when its value is non-null, so a reload with a missing
     * value keeps the text from the previous load.
     */
    private void initCustomerData() {
        if (customer != null) {
            if (customer.getImg() != null) {
                cIconIv.showIcon(1, customer.getImg(), customer.getName());
            }
            if (customer.getName() != null) {
                cNameTv.setText(customer.getName());
            }
            if (customer.getMobile() != null) {
                cMobileTv.setText(customer.getMobile());
            }
            if (customer.cus_type != null && customer.cus_type.length() > 0) {
                typeTv.setVisibility(View.VISIBLE);
                // cus_type must be a numeric string, because Integer.valueOf throws
                // NumberFormatException otherwise. For example, "2" shows 赠险客户, while "4" falls to
                // the default branch and hides the tag.
                switch (Integer.valueOf(customer.cus_type)) {
                    case 1:
                        typeTv.setText("精选客户");
                        break;
                    case 2:
                        typeTv.setText("赠险客户");
                        break;
                    case 3:
                        typeTv.setText("付费险客户");
                        break;
                    default:
                        typeTv.setVisibility(View.GONE);
                        break;
                }
            } else {
                typeTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 客户详情
     *
     * @param cId
     */
    private void requestCustomerDetail(String cId) {
        // Long.valueOf throws NumberFormatException if the id is not numeric. Only onSuccess is
        // overridden here.
        CustomerApi.detail(Long.valueOf(cId), new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                customer = (Customer) obj;
                // Both pages are reset to 1 and isRefresh is set to true, so the two requests
                // below replace their lists instead of appending. initAdapter runs before initItem
                // so the adapter exists before the tab listeners can call notifyDataSetChanged,
                // and customer is set first because both requests read its id.
                pageList = new int[]{1, 1, 1};
                isRefresh = true;
                initAdapter();
                initCustomerData();
                initItem(itemView, currChoseItem);
                requestTodoDetail();
                requestCustomerPolicies();
            }
        });
    }

    /**
     * 待办详情
     */
    private void requestTodoDetail() {
        // getId() is read from customer directly, so nothing is requested until the detail
        // callback has set customer.
        if (customer == null) {
            listView.onRefreshComplete();
            return;
        }
        CustomerApi.todoDetialList(customer.getId(), pageList[0], new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                TodoList msg = (TodoList) obj;
                UIUtils.dismissLoadingDialog();
                if (msg.num == 0) {
                    itemSubTitleTv01.setText("暂无");
                } else {
                    sb.setLength(0);
                    itemSubTitleTv01.setText(sb.append(msg.num).append("个").toString());
                }
                // A non-empty page replaces the list on refresh or is appended on pull-up.
                if (msg.ds.size() > 0) {
                    if (isRefresh) {
                        if (todoLists != null) {
                            todoLists.clear();
                        }
                        // The list field now refers to the response's own list object, so later
                        // pull-up pages are appended into it.
                        todoLists = msg.ds;
                    } else {
                        todoLists.addAll(msg.ds);
                    }
                    initAdapter();
                } else {//无更多数据
                    if (pageList[0] == 1) {
                        if (todoLists != null) {
                            todoLists.clear();
                        }

                        todoLists = msg.ds;
                        initAdapter();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        // Undoes the increment made in onPullUpToRefresh. For example, if page 3
                        // comes back empty, the counter returns to 2, so the next pull-up asks for
                        // page 3 again.
                        pageList[0]--;
                    }
                }
            }
        });
    }

    /**
     * 保单详情
     */
    private void requestCustomerPolicies() {
        // Nothing is requested while customer or its id is null, and in that case the
        // pull-to-refresh spinner is not completed here.
        if (customer != null && customer.getId() != null) {
            CustomerApi.policies(String.valueOf(customer.getId()), pageList[2], new AsyncCallback() {
                @Override
                public void onSuccess(Object obj) {
                    listView.onRefreshComplete();
                    List<InsOrder> msg = (List<InsOrder>) obj;
                    UIUtils.dismissLoadingDialog();
                    if (msg.size() > 0) {
                        // Any non-empty policy page hides the empty-state view, whichever tab is
                        // currently shown.
                        defView.setVisibility(View.GONE);
                        if (isRefresh) {
                            if (insOrders != null) {
                                insOrders.clear();
                            }
                            insOrders = msg;
                        } else {
                            insOrders.addAll(msg);
                        }
                        initAdapter();
                    } else {//无更多数据
                        if (pageList[2] == 1) {
                            // An empty first page shows the empty-state view only when the policy
                            // tab is the one on screen; the policy tab's own click handler
                            // rechecks this later.
                            if (currChoseItem == 2) {
                                defView.setVisibility(View.VISIBLE);
                            }
                            if (insOrders != null) {
                                insOrders.clear();
                            }

                            insOrders = msg;
                            initAdapter();
                        } else {
                            UIUtils.toastShort("无更多数据");
                            pageList[2]--;
                        }
                    }
                }
            });
        }
    }

    /**
     * 删除
     *
     * @param cId
     */
    private void requestCustomerDel(String cId) {
        // Only the success path is handled: RESULT_OK tells the opening screen that something
        // changed, and finish closes this one.
        CustomerApi.del(cId, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void initItem(View view, int showType) {
        TextView itemName01 = (TextView) view.findViewById(R.id.view_customer_item_title_01),
                itemName02 = (TextView) view.findViewById(R.id.view_customer_item_title_02),
                itemName03 = (TextView) view.findViewById(R.id.view_customer_item_title_03),
                itemSubName01 = (TextView) view.findViewById(R.id.view_customer_item_sub_title_01),
                itemSubName02 = (TextView) view.findViewById(R.id.view_customer_item_sub_title_02),
                itemSubName03 = (TextView) view.findViewById(R.id.view_customer_item_sub_title_03);
        TextView itemLine01 = (TextView) view.findViewById(R.id.view_customer_item_line_01),
                itemLine02 = (TextView) view.findViewById(R.id.view_customer_item_line_02),
                itemLine03 = (TextView) view.findViewById(R.id.view_customer_item_line_03);

        // All three tabs are first reset to the unselected colors with their underlines hidden, so
        // only the case below remains highlighted.
        itemName01.setTextColor(getResources().getColor(R.color.text_color_9));
        itemName02.setTextColor(getResources().getColor(R.color.text_color_9));
        itemName03.setTextColor(getResources().getColor(R.color.text_color_9));
        itemSubName01.setTextColor(getResources().getColor(R.color.text_color_6));
        itemSubName02.setTextColor(getResources().getColor(R.color.text_color_6));
        itemSubName03.setTextColor(getResources().getColor(R.color.text_color_6));

        itemLine01.setVisibility(View.INVISIBLE);
        itemLine02.setVisibility(View.INVISIBLE);
        itemLine03.setVisibility(View.INVISIBLE);

        // currChoseItem drives the adapter, item clicks and refresh handlers, so it changes here
        // before any redraw.
        currChoseItem = showType;

        switch (showType) {
            case 0:
                itemName01.setTextColor(getResources().getColor(R.color.text_color_blue));
                itemSubName01.setTextColor(getResources().getColor(R.color.text_color_blue));
                itemLine01.setVisibility(View.VISIBLE);
                break;
            case 1:
                itemName02.setTextColor(getResources().getColor(R.color.text_color_blue));
                itemSubName02.setTextColor(getResources().getColor(R.color.text_color_blue));
                itemLine02.setVisibility(View.VISIBLE);
                break;
            case 2:
                itemName03.setTextColor(getResources().getColor(R.color.text_color_blue));
                itemSubName03.setTextColor(getResources().getColor(R.color.text_color_blue));
                itemLine03.setVisibility(View.VISIBLE);
                break;
        }

        // Switching tabs sends no request; it redraws the adapter from the lists already loaded,
        // because getCount and getView read currChoseItem.
        view.findViewById(R.id.view_customer_item_01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//待办
                if (currChoseItem != 0) {
                    initItem(itemView, 0);
                    defView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        view.findViewById(R.id.view_customer_item_02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//小号
                if (currChoseItem != 1) {
                    initItem(itemView, 1);
                    defView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        view.findViewById(R.id.view_customer_item_03).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//保单
                if (currChoseItem != 2) {
                    initItem(itemView, 2);
                    // The policy tab's empty state follows the currently loaded policy list.
                    if (insOrders.size() > 0) {
                        defView.setVisibility(View.GONE);
                    } else {
                        defView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * All tabs share one adapter, so every case takes the same branch. The first call creates and
     * attaches it, and later calls only notify it so it rereads the current tab's list.
     */
    private void initAdapter() {
        switch (currChoseItem) {
            case 0://待办
            case 2://保单
            default:
                if (adapter == null) {
                    adapter = new DetailAdapter();
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views occupy the first list positions, so subtracting their count maps a tap to a
        // data index. A negative index means a header was tapped.
        int index = position - listView.getRefreshableView().getHeaderViewsCount();
        switch (currChoseItem) {
            case 0://待办
                if (index < todoLists.size()) {
                    if (index == 0) {
                        com.lordemex.channel.bean.entity.Customer c = new com.lordemex.channel.bean.entity.Customer();
                        c.id = customer.getId();
                        c.name = customer.getName();
                        c.mobile = customer.getMobile();
                        c.img = customer.getImg();
                        c.follow_status = 0;
                        startActivityForResult(new Intent(this, TodoCallBackAct.class).putExtra("EXTRA_CUSTOMER", c), 1);
                    }
                }
                break;
            case 2://保单
                // The lower bound skips taps on the header views. The policy's url is opened in
                // H5Act.
                if (index >= 0 && index < insOrders.size()) {
                    startActivity(new Intent(this, H5Act.class).putExtra("url", insOrders.get(index).url));
                }
                break;
        }
    }


    /**
     * Pull-down always reloads page 1 of the current tab and replaces its list. The 小号 tab sends
     * no request, so the spinner is completed at once.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        pageList[currChoseItem] = 1;
        switch (currChoseItem) {
            case 0://待办
                requestTodoDetail();
                break;
            case 1://小号
                listView.onRefreshComplete();
                break;
            case 2://保单
                requestCustomerPolicies();
                break;
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        // Pull-up advances only the current tab's page. The request callbacks move it back if the
        // page comes back empty.
        pageList[currChoseItem]++;
        switch (currChoseItem) {
            case 0://待办
                requestTodoDetail();
                break;
            case 1://小号
                listView.onRefreshComplete();
                break;
            case 2://保单
                requestCustomerPolicies();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from any child screen reloads the customer and passes RESULT_OK on to this
        // screen's caller.
        if (resultCode == RESULT_OK) {
            requestCustomerDetail(getIntent().getStringExtra(EXTRA_CUSTOMER_ID));
            setResult(RESULT_OK);
        }
        // Results from the call flow are handed to CallService, which owns that request code.
        if (requestCode == CallService.REQUEST_CODE_CALL_PHONE) { // 打电话
            CallService.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        // When the SMS composer returns, the follow-up screen opens, whatever resultCode was
        // returned.
        if (requestCode == CallService.REQUEST_CODE_SMS_PHONE) {
            XLog.d("[CustomerDetailAct]", requestCode + " -- " + resultCode);
            com.lordemex.channel.bean.entity.Customer c = new com.lordemex.channel.bean.entity.Customer();
            c.id = customer.getId();
            c.name = customer.getName();
            c.mobile = customer.getMobile();
            c.img = customer.getImg();
            c.follow_status = 0;
            startActivityForResult(new Intent(this, TodoCallBackAct.class).putExtra("EXTRA_CUSTOMER", c), 1);
        }
    }

    /**
     * Permission results are forwarded so CallService can continue a call that was waiting for the
     * phone permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CallService.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 获取保单数量
     *
     * @param cId
     */
    private void requestCount(String cId) {
        // The response is expected as a JSON string. A parse error is only printed and leaves the
        // policy-count label unchanged.
        CustomerApi.policiesCount(cId, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                JSONObject numObj = null;
                try {
                    numObj = new JSONObject((String) obj);
                    // Without a "num" key the label keeps its text. Otherwise 0 shows 暂无, and for
                    // example 5 shows "5个" under the policy tab.
                    if (numObj.has("num")) {
                        if (numObj.getInt("num") == 0) {
                            itemSubTitleTv.setText("暂无");
                        } else {
                            sb.setLength(0);
                            itemSubTitleTv.setText(sb.append(String.valueOf(numObj.getInt("num"))).append("个").toString());
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //打电话
    private void call() {
        // Shows a confirmation dialog titled with the number, with cancel and call buttons; only
        // the call button starts CallService.
        UIUtils.alert(this, null, customer.getMobile(), "取消", "呼叫",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtils.dismissAlertDialog();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtils.dismissAlertDialog();
                        // CallService performs the call and reports back. On success the follow-up
                        // screen opens with request code 1.
                        CallService.getInstance().initCall(CustomerDetailAct.this, customer.getMobile(), new CallService.PhoneCallback() {
                            @Override
                            public void onCallSuccess() {
                                com.lordemex.channel.bean.entity.Customer c = new com.lordemex.channel.bean.entity.Customer();
                                c.id = customer.getId();
                                c.name = customer.getName();
                                c.mobile = customer.getMobile();
                                c.img = customer.getImg();
                                c.follow_status = 0;
                                startActivityForResult(new Intent(CustomerDetailAct.this, TodoCallBackAct.class).putExtra("EXTRA_CUSTOMER", c), 1);
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                // Code -1 is handled as a refused phone permission and offers the
                                // app's system settings page. Code -2 reports a bad number. Other
                                // codes show nothing.
                                if (code == -1) {
                                    UIUtils.alert(CustomerDetailAct.this, null, "你未允许武曲星获取拨号权限，您可以在系统设置中打开电话权限", "取消", "去开启", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            UIUtils.dismissAlertDialog();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent localIntent = new Intent();
                                            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            // API level 9 and above use the application-details
                                            // settings action with a package URI. Lower levels
                                            // open the settings app's InstalledAppDetails screen
                                            // directly.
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

    /**
     * isShown also returns false while any ancestor is hidden, in which case the panel is made
     * visible.
     */
    private void chickView() {
        if (popView.isShown()) {
            popView.setVisibility(View.GONE);
        } else {
            popView.setVisibility(View.VISIBLE);
        }
    }

    class DetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int size = 0;
            switch (currChoseItem) {
                case 0://待办
                    size = todoLists.size();
                    break;
                case 1://小号
                    size = 10;
                    break;
                case 2://保单
                    size = insOrders.size();
                    break;
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            // The default is a boxed 0, returned only if currChoseItem falls outside 0 to 2.
            Object o = 0;
            switch (currChoseItem) {
                case 0://待办
                    o = todoLists.get(position);
                    break;
                case 1://小号
                    o = 10;
                    break;
                case 2://保单
                    o = insOrders.get(position);
                    break;
            }
            return o;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Standard holder reuse: views are looked up once per inflated row and read back from
            // the tag on recycled rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(CustomerDetailAct.this).inflate(R.layout.item_customer_detail_view, null);
                viewHolder = new ViewHolder();

                viewHolder.insLayout = convertView.findViewById(R.id.item_ins_order_layout);
                viewHolder.statueTv = (TextView) convertView.findViewById(R.id.item_order_statue_tv);
                viewHolder.orderTime = (TextView) convertView.findViewById(R.id.item_order_time_insured_tv);
                viewHolder.backMoneyTv = (TextView) convertView.findViewById(R.id.item_order_back_money_tv);
                viewHolder.TaxTv = (TextView) convertView.findViewById(R.id.item_order_back_money_include_tax_tv);
                viewHolder.userIconIv = (ImageView) convertView.findViewById(R.id.item_order_user_icon_iv);
                viewHolder.userApplicantTv = (TextView) convertView.findViewById(R.id.item_order_statue_applicant_tv);
                viewHolder.userInsuredTv = (TextView) convertView.findViewById(R.id.item_order_statue_insured_tv);
                viewHolder.payMoneyTv = (TextView) convertView.findViewById(R.id.item_order_pay_money_tv);
                viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_order_ins_name_iv);

                viewHolder.orderLayout = convertView.findViewById(R.id.item_customer_detail_layout);
                viewHolder.topLine = (TextView) convertView.findViewById(R.id.item_customer_detail_todo_top_line);
                viewHolder.bottomLine = (TextView) convertView.findViewById(R.id.item_customer_detail_todo_bottom_line);
                viewHolder.pointIv = (ImageView) convertView.findViewById(R.id.item_customer_detail_todo_point);
                viewHolder.todoTimeTv = (TextView) convertView.findViewById(R.id.item_customer_detail_todo_time);
                viewHolder.todoTitleTv = (TextView) convertView.findViewById(R.id.item_customer_detail_todo_title);
                viewHolder.todoNextTimeTv = (TextView) convertView.findViewById(R.id.item_customer_detail_todo_next_time);
                viewHolder.todoPTimeTv = (TextView) convertView.findViewById(R.id.item_customer_detail_todo_p_time);
                viewHolder.todoEditIv = (ImageView) convertView.findViewById(R.id.item_customer_detail_todo_edit);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Both layouts are hidden first because a recycled row may still show the other tab's
            // layout; each case then reveals only its own.
            viewHolder.insLayout.setVisibility(View.GONE);
            viewHolder.orderLayout.setVisibility(View.GONE);

            switch (currChoseItem) {
                case 0://待办
                    TodoList.TodoDetail todoDetail = (TodoList.TodoDetail) getItem(position);
                    viewHolder.orderLayout.setVisibility(View.VISIBLE);
                    if (position == 0) {
                        viewHolder.topLine.setVisibility(View.INVISIBLE);
                        viewHolder.pointIv.setImageResource(R.mipmap.ic_select_point_first);
                        viewHolder.todoEditIv.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.topLine.setVisibility(View.VISIBLE);
                        viewHolder.todoEditIv.setVisibility(View.GONE);
                        viewHolder.pointIv.setImageResource(R.mipmap.ic_select_point_other);
                    }

                    // The last row hides the line below its dot. A single-item list hides both
                    // lines on row 0.
                    if (position == todoLists.size() - 1) {
                        viewHolder.bottomLine.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.bottomLine.setVisibility(View.VISIBLE);
                    }

                    if (isNotNull(todoDetail.create_at)) {
                        // create_at is either the literal 现在, shown as is, or a numeric value that
                        // TimeUtils formats; any other text makes Long.valueOf throw.
                        if (todoDetail.create_at.equals("现在")) {
                            viewHolder.todoTimeTv.setText("现在");
                        } else {
                            viewHolder.todoTimeTv.setText(TimeUtils.getDateToString(Long.valueOf(todoDetail.create_at), "yyyy年MM月dd日 HH时mm分"));
                        }
                    }
                    if (isNotNull(todoDetail.msg)) {
                        viewHolder.todoTitleTv.setText(todoDetail.msg);
                    }
                    if (isNotNull(todoDetail.next_at)) {
                        // A positive next_at is formatted after the 下次跟进时间 prefix, and zero or
                        // less shows the no-next-time text. If isNotNull rejects the value, the
                        // recycled row's old text stays.
                        if (Long.valueOf(todoDetail.next_at) > 0) {
                            sb.setLength(0);
                            viewHolder.todoNextTimeTv.setText(sb.append("下次跟进时间：").append(TimeUtils.getDateToString(Long.valueOf(todoDetail.next_at), "yyyy年MM月dd日 HH时mm分")).toString());
                        } else {
                            viewHolder.todoNextTimeTv.setText("暂时没有选择下次跟进的时间");
                        }
                    }
                    // The reminder line appears only for a positive remind_at and is hidden
                    // otherwise, so recycled rows never keep an old reminder.
                    if (isNotNull(todoDetail.remind_at) && Long.valueOf(todoDetail.remind_at) > 0) {
                        viewHolder.todoPTimeTv.setVisibility(View.VISIBLE);
                        sb.setLength(0);
                        viewHolder.todoPTimeTv.setText(sb.append("提醒时间:").append(TimeUtils.getDateToString(Long.valueOf(todoDetail.remind_at), "yyyy年MM月dd日 HH时mm分")).toString());
                    } else {
                        viewHolder.todoPTimeTv.setVisibility(View.GONE);
                    }

                    // Status 2 hides the next follow-up line, whatever text was set above.
                    if (todoDetail.status == 2) {
                        viewHolder.todoNextTimeTv.setVisibility(View.GONE);
                    } else {
                        viewHolder.todoNextTimeTv.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1://小号

                    break;
                case 2://保单
                    viewHolder.insLayout.setVisibility(View.VISIBLE);

                    InsOrder insOrder = (InsOrder) getItem(position);

                    if (insOrder.avatar != null) {
                    }
                    viewHolder.userInsuredTv.setText(insOrder.insureName);//被保人
                    viewHolder.userApplicantTv.setText(insOrder.applicantName);//投保人
                    // Status text picks the label color by prefix: 待支付, 投保失败 and 已出单 each override
                    // the default. A null status throws on startsWith.
                    int color = Color.parseColor("#4083F5");

                    if (insOrder.status.startsWith("待支付")) {
                        color = Color.parseColor("#FF9625");
                    } else if (insOrder.status.startsWith("投保失败")) {
                        color = Color.parseColor("#FF2800");
                    } else if (insOrder.status.startsWith("已出单")) {
                        color = Color.parseColor("#13C37F");
                    }

                    viewHolder.statueTv.setTextColor(color);
                    viewHolder.statueTv.setText(insOrder.status);//状态
                    viewHolder.backMoneyTv.setText(insOrder.commission);//返点
                    // The tax text is shown only when isNotNull accepts it; otherwise the view is
                    // removed from layout.
                    if (isNotNull(insOrder.tax)) {
                        viewHolder.TaxTv.setVisibility(View.VISIBLE);
                        viewHolder.TaxTv.setText(insOrder.tax);//税点
                    } else {
                        viewHolder.TaxTv.setVisibility(View.GONE);
                    }
                    viewHolder.payMoneyTv.setText(insOrder.pay_amount);//支付款
                    viewHolder.nameTv.setText(insOrder.title);//名称

                    // The issue info line appears only for orders whose status starts with 已出单.
                    if (insOrder.status.startsWith("已出单")) {
                        viewHolder.orderTime.setVisibility(View.VISIBLE);
                        viewHolder.orderTime.setText(insOrder.info);
                    } else {
                        viewHolder.orderTime.setVisibility(View.GONE);
                    }
                    break;
            }
            return convertView;
        }

        class ViewHolder {
            ImageView userIconIv, pointIv, todoEditIv;
            TextView todoNextTimeTv, todoPTimeTv, statueTv, backMoneyTv, TaxTv, payMoneyTv, orderTime,
                    userInsuredTv, userApplicantTv, topLine, bottomLine, todoTimeTv, todoTitleTv, nameTv;
            View insLayout, orderLayout;
        }
    }
}
