/*
 * Shows one of four customer lists, chosen by an intent extra, in a pull-to-refresh list that
 * loads page by page through CustomerApi.typeList and can switch into a multi-select edit mode for
 * deleting customers. initData triggers the first load, and each successful response goes to
 * initAdapter, which creates or refreshes the adapter and then leaves edit mode through hideEdit.
 * Pulling down resets to page 1 and replaces the list, while pulling up requests the next page and
 * appends it. The waiting-follow type shows a count banner instead of a search box, and the other
 * types filter by the typed text. A successful delete, or an OK result from the detail screen,
 * reloads the list and sets RESULT_OK for this screen's caller.
 */
package com.lordemex.channel.activity.customer;

import android.content.Intent;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.bean.entity.Customer;
import com.lordemex.channel.bean.entity.CustomerFollow;
import com.lordemex.channel.http.api.CustomerApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.XLog;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public class TodoAct extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
    private String TAG = "[TodoAct]";
    /**
     * Intent extra keys: the int list type, and, for the waiting-follow type, an optional
     * CustomerFollow whose wait_count fills the banner so no count request is needed.
     */
    public final static String EXTRA_CUSTOMER_TYPE = "EXTRA_CUSTOMER_TYPE";
    public final static String EXTRA_CUSTOMER_FOLLOW = "EXTRA_CUSTOMER_FOLLOW";
    /**
     * List types, passed unchanged to CustomerApi.typeList and used by initTitle to pick the
     * title; C_INS_ORDER_TYPE also switches the adapter into its policy-customer mode.
     */
    public static final int C_LOADING_TODO_TYPE = 1;
    public static final int C_LATELY_TODO_TYPE = 2;
    public static final int C_INTENTION_TYPE = 3;
    public static final int C_INS_ORDER_TYPE = 4;
    /**
     * Stays the waiting-follow type when the starting intent carries no type extra.
     */
    private int currType = C_LOADING_TODO_TYPE;
    private TextView promptTv;
    private PullToRefreshListView listView;
    private DefaultView defaultView;
    private LinearLayout searchLayout;
    private EditText searchEt;

    private TodoAdapter todoAdapter;
    /**
     * 1-based page sent with each list request: pull-down resets it to 1, pull-up raises it, and
     * an empty later page lowers it again.
     */
    private int currPage = 1;
    /**
     * True while the pending response answers a pull-down, so it replaces the list; false for a
     * pull-up or the first load, so the page is appended.
     */
    private boolean isRefresh;
    private List<Customer> customers = new ArrayList<>();

    /**
     * Customers ticked in edit mode, kept in step with each customer's isCb flag by onItemClick
     * and emptied whenever the list is replaced or edit mode is cancelled.
     */
    private List<Customer> customerChose = new ArrayList<>();
    /**
     * Reused builder for the comma-separated id list sent with a delete.
     */
    StringBuilder ids = new StringBuilder();

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_todo);
        if (getIntent().hasExtra(EXTRA_CUSTOMER_TYPE))
            currType = getIntent().getIntExtra(EXTRA_CUSTOMER_TYPE, C_LOADING_TODO_TYPE);
        promptTv = (TextView) findViewById(R.id.act_todo_prompt_tv);
        listView = (PullToRefreshListView) findViewById(R.id.act_todo_prompt_lv);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        defaultView = (DefaultView) findViewById(R.id.act_todo_prompt_def);
        searchLayout = (LinearLayout) findViewById(R.id.act_todo_search_layout);
        // Only the other types look up searchEt, so for the waiting type it stays null and
        // requestList sends an empty search string.
        if (currType == C_LOADING_TODO_TYPE) {
            if (getIntent().hasExtra(EXTRA_CUSTOMER_FOLLOW)) {
                CustomerFollow customerFollow = (CustomerFollow) getIntent().getExtras().get(EXTRA_CUSTOMER_FOLLOW);
                assert customerFollow != null;
                promptTv.setText(Html.fromHtml("您当前还有<font color='#F86000'>" + customerFollow.wait_count + "</font>个客户等待跟进"));
                promptTv.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
            } else
                requestCustomerCount();
        } else {
            searchEt = (EditText) findViewById(R.id.view_friend_search_et);
            searchEt.setHint("请输入电话号码或者姓名");
            searchEt.setOnEditorActionListener(actionListener);
            promptTv.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        // There is no default branch, so a type outside the four constants leaves the title unset.
        switch (currType) {
            case C_LOADING_TODO_TYPE:
                setTitleContent("等待跟进");
                break;
            case C_LATELY_TODO_TYPE:
                setTitleContent("最近跟进");
                break;
            case C_INTENTION_TYPE:
                setTitleContent("意向客户");
                break;
            case C_INS_ORDER_TYPE:
                setTitleContent("保单客户");
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        requestList();
    }

    private void initAdapter() {
        if (customers.size() == 0)
            defaultView.showView(DefaultView.DEFAULT_NULL_DATA);
        else
            defaultView.hideView();
        // The adapter is created on the first response and reused afterwards, being given the
        // current list each time because a pull-down response can replace the list object.
        if (todoAdapter == null) {
            todoAdapter = new TodoAdapter(this);
            todoAdapter.setCustomers(customers);
            if (currType == C_INS_ORDER_TYPE) todoAdapter.setInsOrderCustomer(true);
            listView.setAdapter(todoAdapter);
        } else {
            todoAdapter.setCustomers(customers);
            todoAdapter.notifyDataSetChanged();
        }
        // Every load, including the reload after a delete, leaves edit mode and restores the back
        // and edit title buttons.
        hideEdit();
    }


    private void requestList() {
        String editStr = "";
        // With search text only pull-down is offered, so a filtered result is never paged; without
        // text, which is always the case for the waiting type, both directions are enabled. This
        // overrides the start-only mode set in initView.
        if (searchEt != null) {
            editStr = searchEt.getText().toString().trim();
            if (editStr.length() > 0)
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            else
                listView.setMode(PullToRefreshBase.Mode.BOTH);
        } else
            listView.setMode(PullToRefreshBase.Mode.BOTH);

        CustomerApi.typeList(currType, currPage, editStr, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                List<Customer> orderRe = (List<Customer>) obj;
                // A non-empty page replaces the list and clears the selection after a pull-down,
                // or is appended after a pull-up or the first load.
                if (orderRe.size() > 0) {
                    if (isRefresh) {
                        if (customers != null) customers.clear();
                        customers = orderRe;
                        customerChose.clear();
                    } else {
                        customers.addAll(orderRe);
                    }
                    initAdapter();
                } else {
                    // An empty page 1 leaves an empty list, so the placeholder shows. On a later
                    // page the count steps back: a pull-up from page 2 asks for 3, nothing
                    // returns, currPage goes back to 2, and the next pull-up asks for 3 again.
                    if (currPage == 1) {
                        if (customers != null) customers.clear();
                        customers = orderRe;
                        customerChose.clear();
                        initAdapter();
                    } else {
                        UIUtils.toastShort("无更多数据");
                        currPage--;
                    }
                }
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list-view position to a data index by subtracting header views; with one
        // header, position 3 becomes index 2. The size check ignores rows past the data.
        int index = position - listView.getRefreshableView().getHeaderViewsCount();
        if (index < customers.size()) {
            // In edit mode a tap toggles the customer's tick and adds it to or removes it from
            // customerChose; otherwise the tap opens the detail screen.
            if (todoAdapter.isEdit()) {
                todoAdapter.getCustomers().get(index).isCb = !todoAdapter.getCustomers().get(index).isCb;
                todoAdapter.notifyDataSetChanged();
                if (todoAdapter.getCustomers().get(index).isCb)
                    customerChose.add(todoAdapter.getCustomers().get(index));
                else
                    customerChose.remove(todoAdapter.getCustomers().get(index));
            } else {
                // follow_status 4 marks a customer that is no longer valid
                if (customers.get(index).follow_status != 4) {
                    // The customer id goes as a string extra, and the result comes back to
                    // onActivityResult under REQUEST_CALL_BACK_CODE.
                    startActivityForResult(new Intent(this, CustomerDetailAct.class).putExtra("EXTRA_CUSTOMER_ID", String.valueOf(customers.get(index).id)), REQUEST_CALL_BACK_CODE);
                } else
                    UIUtils.toastShort("用户已失效");
            }
        }
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Clearing and notifying before the request empties the visible list while page 1 loads,
        // and isRefresh makes the response replace rather than append.
        currPage = 1;
        isRefresh = true;
        customers.clear();
        if (todoAdapter != null) todoAdapter.notifyDataSetChanged();
        requestList();
    }


    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        currPage++;
        isRefresh = false;
        requestList();
    }

    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the done or search key reloads page 1 with the current text; returning false
            // lets the editor keep its default handling of the action.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                onPullDownToRefresh(listView);
                UIUtils.hideKeypad(TodoAct.this, searchEt);
            }
            return false;
        }
    };

    /**
     * In edit mode the left title button cancels, unticking every customer and emptying the
     * selection, and the right button deletes the selection or warns when nothing is ticked. It is
     * reached only through the edit button registered by hideEdit.
     */
    private void showEdit() {
        registerTitleLiftText("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Customer customer : todoAdapter.getCustomers()) {
                    customer.isCb = false;
                }
                customerChose.clear();
                hideEdit();
            }
        });
        registerTitleRightText("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customerChose.size() > 0) {
                    requestDel();
                } else
                    UIUtils.toastShort("请选择至少一条记录");
            }
        });
        todoAdapter.setEdit(true);
        todoAdapter.notifyDataSetChanged();
    }

    private void hideEdit() {
        registerTitleBack();
        registerTitleRightText("编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEdit();
            }
        });
        todoAdapter.setEdit(false);
        todoAdapter.notifyDataSetChanged();
    }

    private void requestDel() {
        UIUtils.showLoadingDialog(this);
        // Joins the selected ids in selection order with commas between them, so ids 12, 15 and 20
        // become "12,15,20".
        ids.setLength(0);
        for (int i = 0; i < customerChose.size(); i++) {
            ids.append(customerChose.get(i).id);
            if (i < customerChose.size() - 1)
                ids.append(",");
        }
        CustomerApi.del(ids.toString(), new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.dismissLoadingDialog();
                // The builder and the selection are fields, so both are emptied after a successful
                // delete or the next delete would repeat these customers.
                ids.setLength(0);
                customerChose.clear();
                // Sets CustomerAllAct's static isRef flag and RESULT_OK before reloading from page
                // 1.
                CustomerAllAct.isRef = true;
                setResult(RESULT_OK);
                onPullDownToRefresh(listView);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands permission results to the CallService singleton after the base class has handled
        // them.
        CallService.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the list reloads and the OK result is passed on to this screen's caller.
        if (requestCode == REQUEST_CALL_BACK_CODE && resultCode == RESULT_OK) {
            onPullDownToRefresh(listView);
            setResult(RESULT_OK);
        } else if (requestCode == CallService.REQUEST_CODE_CALL_PHONE) {
            XLog.d(TAG, "resultCode:" + resultCode);
            CallService.getInstance().onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Fetches the waiting count when no CustomerFollow came with the intent, then fills the banner
     * and hides the search layout just as initView does.
     */
    public void requestCustomerCount() {
        CustomerApi.count(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                CustomerFollow customerFollow = (CustomerFollow) obj;
                assert customerFollow != null;
                promptTv.setText(Html.fromHtml("您当前还有<font color='#F86000'>" + customerFollow.wait_count + "</font>个客户等待跟进"));
                promptTv.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Request code for the detail screen, matched in onActivityResult.
     */
    public static final int REQUEST_CALL_BACK_CODE = 1;
}
