/*
 * Shows the logged-in user's customers from the local greenDAO database in a pull-to-refresh list,
 * with a letter side bar, a search box and an edit mode for picking and deleting customers.
 * initData shows the stored rows at once. requestCustomerList fetches the server list, and
 * startUpdate writes it into the database on a background thread. It then signals handler, which
 * reloads the rows on the thread that built the activity. The field customers holds whatever
 * either getCustomers overload last loaded; initBar and the delete callback both read it. Whether
 * bottomLayout is visible decides whether a row click ticks a customer or opens its detail screen.
 */
package com.lordemex.channel.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.green.dao.Contacts;
import com.green.dao.ContactsDao;
import com.green.dao.Customer;
import com.green.dao.CustomerDao;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.app.App;
import com.lordemex.channel.db.DBManager;
import com.lordemex.channel.http.api.CustomerApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.XLog;
import com.lordemex.channel.utils.pinying.AssortPinyinList;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.channel.view.SideBar;
import com.lordemex.util.AsyncCallback;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerAllAct extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2 {

    /**
     * Prefix passed to XLog.d so this screen's log lines can be told apart.
     */
    private String TAG = "[" + CustomerAllAct.class.getSimpleName() + "]";

    private PullToRefreshListView listView;
    private CustomerAdapter adapter;
    private SideBar barView;
    /**
     * Last list loaded by a getCustomers overload, which is the same list object that initAdapter
     * receives; initBar builds the side bar from it.
     */
    private List<Customer> customers = new ArrayList<>();
    private LinearLayout searchListHeader;
    private TextView searchNull;
    private EditText searchEt;

    /**
     * Turns a customer name into the pinyin strings stored as NameShort and NameFirst in
     * insertOrUpdate.
     */
    private AssortPinyinList assort = new AssortPinyinList();
    /**
     * True only while the shown list comes from a search, so initAdapter shows the empty-result
     * label for searches and not for the full list.
     */
    private boolean isLike = false;
    /**
     * When true, initData fetches from the server even if local rows exist; each successful list
     * response sets it back to false.
     */
    public static boolean isRef = false;

    private DefaultView defaultView;

    private TextView choseText;
    private Button choseBtn;
    private RelativeLayout bottomLayout;

    /**
     * Customers ticked in edit mode, kept in step with each Customer.isCb flag by row clicks, the
     * select-all button, the cancel action and a successful delete.
     */
    public List<Customer> customerChose = new ArrayList<>();

    /**
     * Group letters shown on the side bar, in list order, with "@" added first by initBar.
     */
    public List<String> firstStr = new ArrayList<>();
    /**
     * Maps each side-bar letter to the ListView position of the first row in that group.
     */
    private Map<String, Integer> barKey = new HashMap<>();

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_phone_contacts);
        listView = (PullToRefreshListView) findViewById(R.id.fragment_contacts_lv);
        // The header occupies the first positions of the inner ListView, so onItemClick and
        // initBar shift by getHeaderViewsCount to move between adapter indexes and list positions.
        listView.getRefreshableView().addHeaderView(LayoutInflater.from(this).inflate(
                R.layout.view_friend_list_header, null));
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // Only pull-down refresh is enabled; onPullUpToRefresh has no body.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        barView = (SideBar) findViewById(R.id.fragment_message_bar);
        searchEt = (EditText) findViewById(R.id.view_friend_search_et);
        searchNull = (TextView) findViewById(R.id.view_friend_list_search_null_layout);
        searchListHeader = (LinearLayout) findViewById(R.id.view_friend_top_layouts);
        defaultView = (DefaultView) findViewById(R.id.act_phone_def_view);
        choseText = (TextView) findViewById(R.id.act_phone_contacts_chose_count_tv);
        choseBtn = (Button) findViewById(R.id.act_phone_contacts_chose_btn);
        bottomLayout = (RelativeLayout) findViewById(R.id.act_phone_contacts_b_layout);
        // The counter starts at zero; every later change of selection rebuilds this same HTML with
        // customerChose.size().
        choseText.setText(Html.fromHtml("已选择了<font color='#4083F5'>0</font>个客户"));
        searchEt.setHint("搜索客户");
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("全部客户");
    }

    @Override
    protected void initData() {
        super.initData();
        // Without a login no adapter is created and no search or edit setup runs; hideEdit needs
        // the adapter that initAdapter has just created.
        if (App.getsInstance().isLogin()) {
            XLog.d(TAG, isRef);
            // With isRef set, cached rows show first and the server list replaces them later;
            // otherwise the server is asked only when the local table has no visible rows for this
            // user.
            if (isRef) {
                initAdapter(getCustomers());
                requestCustomerList();
            } else {
                initAdapter(getCustomers());
                if (customers.size() == 0) {
                    requestCustomerList();
                }
            }
            initSearch();
            hideEdit();
        }
    }

    /**
     * The adapter is created and attached once; later calls only swap its list and notify. initBar
     * reads the field customers, not this parameter, and every caller here passes the list that
     * the last getCustomers call stored in that field.
     */
    private void initAdapter(List<Customer> customers) {
        if (adapter == null) {
            adapter = new CustomerAdapter(this);
            adapter.setFriends(customers);
            adapter.setShowAll(true);
            listView.setAdapter(adapter);
        } else {
            adapter.setFriends(customers);
            adapter.notifyDataSetChanged();
        }
        if (isLike) {
            if (customers == null || customers.size() == 0) {
                searchNull.setVisibility(View.VISIBLE);
            } else {
                searchNull.setVisibility(View.GONE);
            }
        } else {
            searchNull.setVisibility(View.GONE);
        }
        initBar();
    }

    /**
     * Loads the current user's rows whose IsDel is false, sorted by NameShort, so rows that share
     * a NameFirst come out next to each other, as initBar needs. Without a user id it returns a
     * new empty list and leaves the field unchanged.
     */
    private List<Customer> getCustomers() {
        isLike = false;
        if (App.getsInstance().getUser_2() != null && App.getsInstance().getUser_2().mid != null) {
            Query<Customer> query = DBManager.getInstance().getDaoSession().getCustomerDao().queryBuilder()
                    .where(CustomerDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid),
                            CustomerDao.Properties.IsDel.eq(false))
                    .orderAsc(CustomerDao.Properties.NameShort)
                    .build();

            List<Customer> list = query.list();
            customers = list;
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Search query: the user and IsDel conditions must both hold, and at least one of the two LIKE
     * conditions must match. Typing "an" keeps any row whose Name or NameFirst contains "an"
     * anywhere.
     */
    private List<Customer> getCustomers(String whereStr) {
        isLike = true;
        if (App.getsInstance().getUser_2() != null && App.getsInstance().getUser_2().mid != null) {
            Query<Customer> query = DBManager.getInstance().getDaoSession().getCustomerDao().queryBuilder()
                    .where(CustomerDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid),
                            CustomerDao.Properties.IsDel.eq(false))
                    .whereOr(CustomerDao.Properties.NameFirst.like("%" + whereStr + "%"),
                            CustomerDao.Properties.Name.like("%" + whereStr + "%"))
                    .orderAsc(CustomerDao.Properties.NameShort)
                    .build();

            List<Customer> list = query.list();
            customers = list;
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Scans the sorted list and records the first position of each new NameFirst. Example with one
     * header view and NameFirst values A, A, B: i=0 gives A -> 0+1 = 1, i=1 is skipped, and i=2
     * gives B -> 2+1 = 3.
     */
    private void initBar() {
        if (customers != null) {
            firstStr.clear();
            barKey.clear();
            for (int i = 0; i < customers.size(); i++) {
                String currentStr = customers.get(i).getNameFirst();
                // For the first row the previous value is a single space, so row 0 always starts a
                // group unless its NameFirst is itself a space.
                String previousStr = (i - 1) >= 0 ? customers.get(i - 1).getNameFirst() : " ";
                if (!currentStr.equals(previousStr)) {
                    firstStr.add(customers.get(i).getNameFirst());
                    barKey.put(customers.get(i).getNameFirst(), i + listView.getRefreshableView().getHeaderViewsCount());
                }
            }
            // "@" goes to the front of the bar and maps to position 0, which scrolls to the very
            // top, header included.
            firstStr.add(0, "@");
            barKey.put("@", 0);
            if (firstStr.size() > 0) {
                barView.setBar(firstStr);
                barView.invalidate();
            }

            // The listener is set again on each initBar call, and it looks letters up in the
            // barKey that this call has just rebuilt.
            barView.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String s) {
                    ((ListView) listView.getRefreshableView()).setSelection(barKey.get(s));
                }
            });

            // The search field gets focus again when scrolling stops and loses it while the list
            // moves.
            listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        searchEt.requestFocus();
                        searchListHeader.setFocusable(true);
                        searchListHeader.setFocusableInTouchMode(true);
                    } else {
                        if (searchEt.hasFocus()) {
                            searchEt.clearFocus();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    /**
     * Enters edit mode: showing the bottom bar switches row clicks to ticking. The left title
     * action clears every tick and the selection and leaves edit mode. The right title action
     * deletes, but only when at least one customer is picked.
     */
    private void showEdit() {
        initChose(false);
        registerTitleLiftText("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Customer c : adapter.getFriends()) {
                    c.isCb = false;
                }
                hideEdit();
                customerChose.clear();
                choseText.setText(Html.fromHtml("已选择了<font color='#4083F5'>" + customerChose.size() + "</font>个客户"));
            }
        });
        registerTitleRightText("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customerChose.size() > 0) {
                    requestDel();
                } else {
                    UIUtils.toastShort("请选择至少一位客户");
                }
            }
        });
        adapter.setOpenEdit(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaves edit mode and brings back the back button and the edit action. The selection itself
     * is cleared only by the cancel action, a successful delete or onDestroy.
     */
    private void hideEdit() {
        initChose(true);
        registerTitleBack();
        registerTitleRightText("编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEdit();
            }
        });
        adapter.setOpenEdit(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * true hides the selection bar; false shows it and sets the select button to match the current
     * selection.
     */
    private void initChose(boolean isChose) {
        if (isChose) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            initChoseBtn();
        }
    }

    /**
     * The button label and action depend on whether the picked count equals the shown row count.
     * With 3 rows and 3 picked it clears all; with 2 picked it selects all. With an empty list and
     * nothing picked, 0 equals 0 and the clearing variant is shown. Each click calls this method
     * again so the label flips.
     */
    private void initChoseBtn() {
        if (customerChose.size() == adapter.getFriends().size()) {
            choseBtn.setText("取消全选");
            choseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.getFriends() != null) {
                        for (Customer c : adapter.getFriends()) {
                            c.isCb = false;
                        }
                        customerChose.clear();
                        choseText.setText(Html.fromHtml("已选择了<font color='#4083F5'>" + customerChose.size() + "</font>个客户"));
                        adapter.notifyDataSetChanged();
                        initChoseBtn();
                    }
                }
            });
        } else {
            choseBtn.setText("全选");
            choseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.getFriends() != null) {
                        for (Customer c : adapter.getFriends()) {
                            c.isCb = true;
                        }
                        // Clearing first keeps rows that were already picked from being added
                        // twice.
                        customerChose.clear();
                        customerChose.addAll(adapter.getFriends());
                        choseText.setText(Html.fromHtml("已选择了<font color='#4083F5'>" + customerChose.size() + "</font>个客户"));
                        adapter.notifyDataSetChanged();
                        initChoseBtn();
                    }
                }
            });
        }
    }

    private void initSearch() {
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that is empty after trimming, such as only spaces, counts as a cleared
                // search and reloads the full list.
                if (s.toString().trim().length() > 0) {
                    getCustomers(s.toString().trim());
                    if (customers.size() > 0) {
                        searchNull.setVisibility(View.GONE);
                    } else {
                        searchNull.setVisibility(View.VISIBLE);
                    }
                    initAdapter(customers);
                } else {
                    initAdapter(getCustomers());
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks on header views give a negative index and are ignored, as are indexes past the
        // end of the list.
        int index = position - listView.getRefreshableView().getHeaderViewsCount();
        if (index >= 0 && adapter.getFriends() != null && adapter.getFriends().size() > index) {
            // A visible bottom bar means edit mode, so the click toggles the tick instead of
            // opening details.
            if (bottomLayout.isShown()) {
                adapter.getFriends().get(index).isCb = !adapter.getFriends().get(index).isCb;
                adapter.notifyDataSetChanged();
                if (adapter.getFriends().get(index).isCb) {
                    customerChose.add(adapter.getFriends().get(index));
                } else {
                    customerChose.remove(adapter.getFriends().get(index));
                }

                choseText.setText(Html.fromHtml("已选择了<font color='#4083F5'>" + customerChose.size() + "</font>个客户"));
                initChoseBtn();
            } else {
                // Opens the detail screen with the id as a string extra; a RESULT_OK from it makes
                // onActivityResult reload the list.
                startActivityForResult(new Intent(CustomerAllAct.this, CustomerDetailAct.class).putExtra("EXTRA_CUSTOMER_ID", adapter.getFriends().get(index).getId() + ""), 1);
            }
        }
    }

    /**
     * Comma-joined ids for the delete request, built by requestDel.
     */
    StringBuilder ids = new StringBuilder();

    /**
     * Joins the selected ids with commas, e.g. ids 12, 15 and 20 give "12,15,20". The builder is a
     * field and is emptied before each request and in onSuccess.
     */
    private void requestDel() {
        ids.setLength(0);
        for (int i = 0; i < customerChose.size(); i++) {
            ids.append(customerChose.get(i).getId());
            if (i < customerChose.size() - 1) {
                ids.append(",");
            }
        }
        // On success the picked customers are removed from the shown list and from the local
        // table, the server list is fetched again, and the selection counter drops back to zero.
        CustomerApi.del(ids.toString(), new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                for (Customer c : customerChose) {
                    customers.remove(c);
                    DBManager.getInstance().getDaoSession().getCustomerDao().delete(c);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                ids.setLength(0);
                requestCustomerList();
                customerChose.clear();
                choseText.setText(Html.fromHtml("已选择了<font color='#4083F5'>" + customerChose.size() + "</font>个客户"));
                // RESULT_OK tells the screen that opened this one that customers changed.
                setResult(Activity.RESULT_OK);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child result of RESULT_OK triggers a reload, whatever its request code.
        if (resultCode == Activity.RESULT_OK) {
            requestCustomerList();
        }
        // Call-permission results are passed on to the CallService singleton, which handles the
        // phone call flow.
        if (requestCode == CallService.REQUEST_CODE_CALL_PHONE) {
            XLog.d("[" + CustomerAllAct.class.getSimpleName() + "]", "resultCode:" + resultCode);
            CallService.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CallService.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 线上客户信息
     */
    private void requestCustomerList() {
        // The response is cast to a list of customers. The refresh spinner stops, the empty-state
        // view is set from the server count, and the rows then go to the database through
        // startUpdate.
        CustomerApi.listAll(new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                listView.onRefreshComplete();
                customerHttp = (List<Customer>) data;
                isRef = false;
                if (customerHttp.size() == 0) {
                    defaultView.showView("暂时没有客户信息", R.mipmap.bg_customer_null_icon);
                } else {
                    defaultView.hideView();
                }
                startUpdate();
            }
        });
    }

    /**
     * Latest server list, handed from the network callback to the background thread through this
     * field.
     */
    List<Customer> customerHttp;

    /**
     * Database writes run off the UI thread; the message is sent only after insertOrUpdate
     * returns, so the reload in handler sees the new rows.
     */
    public void startUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                insertOrUpdate(customerHttp);
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Created with the activity, so it runs on that thread's looper. It ignores the message code
     * and reloads the full list, which also ends any search filter.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            initAdapter(getCustomers());
            return false;
        }
    });

    /**
     * Syncs by soft delete. Every stored customer of the user is first flagged IsDel, then each
     * server customer is written back. Example: locally A, B and C and the server returns A and C,
     * so B keeps IsDel true and getCustomers no longer shows it.
     */
    private void insertOrUpdate(List<Customer> customerHttp) {
        Query<Customer> query1 = DBManager.getInstance().getDaoSession().getCustomerDao().queryBuilder()
                .where(CustomerDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid))
                .build();

        for (int i = 0; i < query1.list().size(); i++) {
            query1.list().get(i).setIsDel(true);
            DBManager.getInstance().getDaoSession().getCustomerDao().insertOrReplace(query1.list().get(i));
        }

        Query<Contacts> query2 = DBManager.getInstance().getDaoSession().getContactsDao().queryBuilder()
                .where(ContactsDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid))
                .build();
        // Every contact of the user gets IsInput false; this method never sets it back to true.
        for (int j = 0; j < query2.list().size(); j++) {
            query2.list().get(j).setIsInput(false);
            DBManager.getInstance().getDaoSession().getContactsDao().insertOrReplace(query2.list().get(j));
        }

        if (customerHttp != null && customerHttp.size() > 0) {
            for (Customer c : customerHttp) {
                Query<Customer> query = DBManager.getInstance().getDaoSession().getCustomerDao().queryBuilder()
                        .where(CustomerDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid),
                                CustomerDao.Properties.Id.eq(c.getId()))
                        .build();
                // Only customers with a name get the pinyin fields, the user id and IsDel false; a
                // nameless server row is written with the values it arrived with.
                if (c.getName() != null) {
                    c.setNameShort(assort.getPinyinChars(c.getName()));
                    c.setNameFirst(assort.getFirstChar(c.getName()));
                    c.setUserId(App.getsInstance().getUser_2().mid);
                    c.setIsDel(false);
                }
                // An existing row with the same user and id is updated; otherwise a new row is
                // inserted.
                if (query.list().size() > 0) {
                    DBManager.getInstance().getDaoSession().getCustomerDao().update(c);
                } else {
                    DBManager.getInstance().getDaoSession().getCustomerDao().insert(c);
                }
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull-down leaves edit mode before reloading from the server.
        hideEdit();
        requestCustomerList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    /**
     * Clears every tick on the shown customers and empties the selection, so no isCb flag stays
     * set on these objects after the screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            for (Customer c : adapter.getFriends()) {
                c.isCb = false;
            }
            customerChose.clear();
        }
    }
}
