/*
 * Shows the logged-in user's customers from the local greenDAO database in a pull-to-refresh list,
 * and fetches from the server when none are stored. initData reads the user's non-deleted
 * customers. If there are none, it calls requestCustomerList, whose success callback passes the
 * server list to insertOrUpdate. That method rewrites the local customer and contact flags, then
 * rebuilds the adapter from a fresh query. The customers field holds the list last loaded by
 * getCustomers, and onItemClick indexes into it to open CustomerDetailAct; a RESULT_OK coming back
 * starts another fetch.
 */
package com.lordemex.channel.activity.customer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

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
import com.lordemex.channel.utils.XLog;
import com.lordemex.channel.utils.pinying.AssortPinyinList;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能 我的通讯录：显示某个渠道下面的客户.
 */
public class CustomerListAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    private final String TAG = "[CustomerListAct]";

    public static final int RESULT_RE_COED = 10;

    private PullToRefreshListView listView;
    private CustomerAdapter adapter;

    /**
     * Last list loaded by getCustomers; onItemClick picks customers from it by position, so it has
     * to stay in the same order as the rows the adapter shows.
     */
    private List<Customer> customers = new ArrayList<>();

    private DefaultView defaultView;

    /**
     * 好友分组和排序操作
     */
    private AssortPinyinList assort = new AssortPinyinList();

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_customer_list);

        listView = (PullToRefreshListView) findViewById(R.id.fragment_customer_lv);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        // The placeholder starts hidden; initAdapter later shows either it or the list, depending
        // on whether any customers were found.
        defaultView = (DefaultView) findViewById(R.id.fragment_customer_default_view);
        defaultView.hideView();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("客户通讯录");
    }

    @Override
    protected void initData() {
        super.initData();
        // Nothing loads when no user is logged in. getCustomers runs a database query each time it
        // is called, so a non-empty result is queried twice here, and only an empty local result
        // goes to the server.
        if (App.getsInstance().isLogin()) {
            if (getCustomers().size() > 0) {
                initAdapter(getCustomers());
            } else {
                requestCustomerList();
            }
        }
    }

    /**
     * Shows the list or the empty-state view depending on whether customers2 has rows, then
     * creates the adapter on first use or hands the existing one the new list and redraws it.
     */
    private void initAdapter(List<Customer> customers2) {

        if (customers2.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            defaultView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            defaultView.setVisibility(View.VISIBLE);
        }

        if (adapter == null) {
            adapter = new CustomerAdapter(this);
            adapter.setFriends(customers2);
            listView.setAdapter(adapter);
        } else {
            adapter.setFriends(customers2);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 数据库查询所有好友
     */
    private List<Customer> getCustomers() {
        // Stays empty when the cached user or its mid is null, and in that case the customers
        // field keeps its previous value.
        List<Customer> customers2 = new ArrayList<Customer>();
        if (App.getsInstance().getUser_2() != null && App.getsInstance().getUser_2().mid != null) {
            QueryBuilder<Customer> queryBuilder = DBManager.getInstance().getDaoSession().getCustomerDao().queryBuilder();
            // Returns only this user's rows not marked deleted, sorted by the pinyin string that
            // insertOrUpdate stores in NameShort, so names appear in pinyin order.
            queryBuilder.where(CustomerDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid), CustomerDao.Properties.IsDel.eq(false)).orderAsc(CustomerDao.Properties.NameShort);
            Query<Customer> query = queryBuilder.build();
            customers2 = query.list();
            // Points the field at the very list that is returned, so onItemClick's positions
            // follow the same order initAdapter receives.
            customers = customers2;
        }
        return customers2;
    }

    /**
     * 这个地方的具体实现主要是去联网下载好友列表然后再和本地联系人比较<br/>
     * 失败的情况未处理<br/>
     */
    private void requestCustomerList() {
        // Only onSuccess is overridden; the server result arrives as an Object and is cast to a
        // customer list.
        CustomerApi.listAll(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Customer> customerHttp = (List) obj;
                insertOrUpdate(customerHttp);
            }
        });
    }

    /**
     * 插入或者更新所有好友，用于下拉刷新
     */
    private void insertOrUpdate(List<Customer> customerHttp) {
        // Soft-deletes every stored customer of this user first, so any customer absent from the
        // server list stays flagged IsDel and drops out of getCustomers; the loop further down
        // resets the flag for returned customers that carry a name.
        Query<Customer> queryByF = DBManager.getInstance().getDaoSession().getCustomerDao().queryBuilder()
                .where(CustomerDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid)).build();
        for (int i = 0; i < queryByF.list().size(); i++) {
            // 删除客户
            queryByF.list().get(i).setIsDel(true);
            DBManager.getInstance().getDaoSession().getCustomerDao().insertOrReplace(queryByF.list().get(i));
        }

        //将渠道的isInput 更新为false
        Query<Contacts> contactsQuery = DBManager.getInstance().getDaoSession().getContactsDao().queryBuilder().where(ContactsDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid)).build();
        // Clears the IsInput mark on all of this user's contacts; inputUpdate sets it again only
        // for contacts whose mobile matches a customer in the server list.
        for (int i = 0; i < contactsQuery.list().size(); i++) {
            contactsQuery.list().get(i).setIsInput(false);
            DBManager.getInstance().getDaoSession().getContactsDao().insertOrReplace(contactsQuery.list().get(i));
        }


        //  添加或者更新  客户
        if (null != customerHttp && customerHttp.size() > 0) {
            for (Customer c : customerHttp) {
                //查询本地数据库，存在就更新，不存在就插入
                QueryBuilder<Customer> customerQueryBuilder = DBManager.getInstance().getDaoSession().
                        getCustomerDao().queryBuilder();
                // Existence is checked by user id together with customer id.
                customerQueryBuilder.where(CustomerDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid),
                        CustomerDao.Properties.Id.eq(c.getId()));
                Query<Customer> query2 = customerQueryBuilder.build();

                // The pinyin fields, the owner id and the IsDel reset are filled in only when the
                // name is non-null.
                if (c.getName() != null) {
                    c.setNameShort(assort.getPinyinChars(c.getName())); // 设置拼音
                    c.setNameFirst(assort.getFirstChar(c.getName()));
                    c.setUserId(App.getsInstance().getUser_2().mid);
                    c.setIsDel(false);
                }
                // The query above decides the branch: update expects the row to exist under c's
                // key, insert expects it to be new.
                if (query2.list().size() > 0) {
                    DBManager.getInstance().getDaoSession().getCustomerDao().update(c);
                } else {
                    DBManager.getInstance().getDaoSession().getCustomerDao().insert(c);
                }

                // 查询渠道手机号码 ，更新标记
                inputUpdate(c);
            }
        }
        // Reloads from the database rather than showing customerHttp directly, so the list
        // reflects the soft deletes and the pinyin ordering.
        initAdapter(getCustomers());
    }


    // 标记渠道手机号码
    private void inputUpdate(Customer c) {
        QueryBuilder<Contacts> contactsQueryBuilder = DBManager.getInstance().getDaoSession().getContactsDao().queryBuilder();
        contactsQueryBuilder.where(ContactsDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid), ContactsDao.Properties.UserMobile.eq(c.getMobile()));
        Query<Contacts> query3 = contactsQueryBuilder.build();
        // Only the first contact whose UserMobile equals the customer's mobile is marked; any
        // other contact with the same number keeps the IsInput false set in insertOrUpdate.
        if (query3.list().size() > 0) {
            Contacts c1 = query3.list().get(0);
            c1.setIsInput(true);
            DBManager.getInstance().getDaoSession().getContactsDao().update(c1);
        }
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The fetch is asynchronous, so the refresh indicator closes right after the request is
        // sent, not when the data arrives.
        requestCustomerList();
        listView.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The inner list can carry header views that shift positions; with one header, tapping the
        // first customer gives position 1, so pos is 0.
        int pos = position - listView.getRefreshableView().getHeaderViewsCount();
        // Ignores positions past the end of customers.
        if (pos < customers.size()) {
            XLog.d(TAG, pos);
            // Request code 2 pairs with onActivityResult below; the customer id is sent as a
            // String extra.
            startActivityForResult(new Intent(this, CustomerDetailAct.class)
                    .putExtra("EXTRA_CUSTOMER_ID", String.valueOf(customers.get(pos).getId())), 2);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from any started activity sends a new server request and empties the
        // customers field, so item taps do nothing until insertOrUpdate reloads it through
        // getCustomers.
        if (resultCode == RESULT_OK) {
            requestCustomerList();
            customers.clear();
            adapter.notifyDataSetChanged();
        }
    }
}
