/*
 * Reads the device address book off the main thread, reconciles it with the signed-in user's
 * stored Contacts rows and lists them with a search box and a letter side bar. The mode fixed in
 * initView decides what a tap does: return one entry, toggle its check mark for a bulk customer
 * import, or open a member's homepage once sns/up-contact has filled in friend data. all holds the
 * synced rows and shown the filtered subset the adapter draws. showContacts rebuilds shown, the
 * side bar and the chosen count together after every load, search or status reply.
 */
package com.lordemex.channel.activity.friend.newfriend;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.green.dao.Contacts;
import com.green.dao.ContactsDao;
import com.green.dao.Customer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.customer.CustomerAllAct;
import com.lordemex.channel.activity.friend.HomepageAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.db.DBManager;
import com.lordemex.channel.http.api.CustomerApi;
import com.lordemex.channel.http.api.FriendApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.pinying.AssortPinyinList;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.channel.view.SideBar;
import com.lordemex.util.AsyncCallback;

import org.xutils.x;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's address book, copied into the Contacts table (per signed-in user) on every opening.
 * Extra "is_chose_type": true picks one entry and returns it as "contacts"; false imports the
 * chosen entries as customers (customer/import-book); absent shows each entry's friend status from
 * sns/up-contact, with ContactsAdapter's add/invite button.
 */
public class PhoneContactsAct extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2 {

    /**
     * Only whether the extra is present and its boolean value matter; it is read once in initView,
     * so the mode cannot change while the screen is open.
     */
    public static final String EXTRA_IS_CHOSE_TYPE = "is_chose_type";
    /**
     * MODE_FRIEND stays in effect when EXTRA_IS_CHOSE_TYPE is absent.
     */
    private static final int MODE_FRIEND = 0, MODE_CHOSE = 1, MODE_IMPORT = 2;
    /**
     * Matched in onRequestPermissionsResult; results for any other code go only to super.
     */
    private static final int REQUEST_PERMISSION = 30;

    private int mode = MODE_FRIEND;
    private PullToRefreshListView listView;
    private SideBar barView;
    private EditText searchEt;
    private TextView searchNull;
    private DefaultView defaultView;
    private TextView choseText;
    private Button choseBtn;
    private RelativeLayout bottomLayout;

    private ContactsAdapter adapter;
    /** Every entry of the user, in pinyin order. */
    private List<Contacts> all = new ArrayList<>();
    /**
     * The adapter keeps this same list instance, so it is cleared and refilled in place and never
     * reassigned.
     */
    private final List<Contacts> shown = new ArrayList<>();
    /**
     * Side-bar letter to list row, header rows included; rebuilt by initBar on every showContacts.
     */
    private final Map<String, Integer> barKey = new HashMap<>();
    /**
     * Used on the worker thread in syncContacts to get each name's first letter and pinyin sort
     * key.
     */
    private final AssortPinyinList assort = new AssortPinyinList();

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_phone_contacts);
        // hasExtra separates absent from false: absent keeps MODE_FRIEND, true picks one entry,
        // false imports.
        if (getIntent().hasExtra(EXTRA_IS_CHOSE_TYPE)) {
            mode = getIntent().getBooleanExtra(EXTRA_IS_CHOSE_TYPE, false) ? MODE_CHOSE : MODE_IMPORT;
        }
        listView = (PullToRefreshListView) findViewById(R.id.fragment_contacts_lv);
        // This header shifts adapter positions, so onItemClick subtracts getHeaderViewsCount and
        // initBar adds it.
        listView.getRefreshableView().addHeaderView(LayoutInflater.from(this).inflate(
                R.layout.view_friend_list_header, null));
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // Only pull-down is enabled; it rereads and resyncs the whole phone book.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        barView = (SideBar) findViewById(R.id.fragment_message_bar);
        searchEt = (EditText) findViewById(R.id.view_friend_search_et);
        searchEt.setHint("搜索联系人");
        searchNull = (TextView) findViewById(R.id.view_friend_list_search_null_layout);
        defaultView = (DefaultView) findViewById(R.id.act_phone_def_view);
        choseText = (TextView) findViewById(R.id.act_phone_contacts_chose_count_tv);
        choseBtn = (Button) findViewById(R.id.act_phone_contacts_chose_btn);
        // Handled by this activity's onClick, which flips every importable check mark.
        choseBtn.setOnClickListener(this);
        bottomLayout = (RelativeLayout) findViewById(R.id.act_phone_contacts_b_layout);
        // The chosen count and the select-all button exist only for importing.
        bottomLayout.setVisibility(mode == MODE_IMPORT ? View.VISIBLE : View.GONE);

        adapter = new ContactsAdapter(this);
        // Check marks in the two choosing modes, the friend button otherwise.
        adapter.setFirstCB(mode != MODE_FRIEND);
        adapter.setFriends(shown);
        listView.setAdapter(adapter);

        // Each text change refilters all locally; nothing is sent to a server.
        setWTextWatcher(searchEt, new WTextWatcherICallback() {
            @Override
            public void onTextChanged(View view, String text) {
                showContacts();
            }
        });
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        if (mode == MODE_CHOSE) {
            setTitleContent("选择联系人");
        } else if (mode == MODE_IMPORT) {
            setTitleContent("导入通讯录");
            registerTitleRightText("导入", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestImport();
                }
            });
        } else {
            setTitleContent("手机通讯录");
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Contacts rows are keyed by the user's mid, so without a login there is nothing to sync
        // and the screen closes.
        if (!App.getsInstance().isLogin()) {
            App.getsInstance().goLogin();
            finish();
            return;
        }
        // Runtime permissions exist from API 23; below that the install-time grant is enough and
        // loading starts at once.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_PERMISSION);
        } else {
            loadContacts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        // Only the first result is checked because one permission was asked; a denial, or an empty
        // result array, shows the hint instead of a list.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            defaultView.showView("请在系统设置中允许读取通讯录", R.mipmap.img_information_none);
        }
    }

    /** Reads the phone book off the main thread, then shows the stored entries. */
    private void loadContacts() {
        UIUtils.showLoadingDialog(this);
        // Read here on the main thread and captured, so the worker syncs against this one user id.
        final String userId = App.getsInstance().getUser_2().mid;
        x.task().run(new Runnable() {
            @Override
            public void run() {
                // The content query and all DAO writes run on x.task()'s background thread,
                // keeping the UI free while a large book is read.
                final List<Contacts> list = syncContacts(userId, readPhoneBook());
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have closed during the read; its views are then not
                        // touched.
                        if (isFinishing()) {
                            return;
                        }
                        UIUtils.dismissLoadingDialog();
                        listView.onRefreshComplete();
                        // all is replaced with a new list rather than mutated, so showContacts and
                        // requestFriendStatus only see the fresh rows.
                        all = list;
                        // Friend status is asked only in MODE_FRIEND and only for a non-empty
                        // book, which would otherwise send an empty number string.
                        if (mode == MODE_FRIEND && all.size() > 0) {
                            requestFriendStatus();
                        } else {
                            showContacts();
                        }
                    }
                });
            }
        });
    }

    /** mobile (digits only, without +86) → name, in the order the phone gives them. */
    private Map<String, String> readPhoneBook() {
        // LinkedHashMap keeps the phone's order, and the first name seen for a number stays.
        Map<String, String> book = new LinkedHashMap<>();
        ContentResolver resolver = getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                // Removes every non-digit: "+86 138 1234 5678" becomes "8613812345678".
                String mobile = number == null ? "" : number.replaceAll("[^0-9]", "");
                // Only a 13-digit number starting with 86 loses the prefix, so "8613812345678"
                // becomes "13812345678" while an 11-digit number that starts with 86 stays whole.
                if (mobile.startsWith("86") && mobile.length() == 13) {
                    mobile = mobile.substring(2);
                }
                // A number with no digits is skipped, a repeated number keeps its first name, and
                // a blank name falls back to the number itself.
                if (mobile.length() > 0 && !book.containsKey(mobile)) {
                    book.put(mobile, isNotNull(name) ? name.trim() : mobile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return book;
    }

    /**
     * Makes the user's Contacts rows match the phone book: new numbers inserted, names updated,
     * numbers no longer in the book removed (isInput and friend data kept for the rest).
     */
    private List<Contacts> syncContacts(String userId, Map<String, String> book) {
        ContactsDao dao = DBManager.getInstance().getDaoSession().getContactsDao();
        // Only this user's rows; rows of other users on the device are left alone.
        List<Contacts> stored = dao.queryBuilder().where(ContactsDao.Properties.UserId.eq(userId)).list();
        Map<String, Contacts> byMobile = new HashMap<>();
        for (Contacts c : stored) {
            // Deleted: rows with no number, numbers gone from the book, and every later duplicate
            // of a number already kept (first in query order wins).
            if (c.getUserMobile() == null || !book.containsKey(c.getUserMobile())
                    || byMobile.containsKey(c.getUserMobile())) {
                dao.delete(c);
            } else {
                byMobile.put(c.getUserMobile(), c);
            }
        }
        for (Map.Entry<String, String> e : book.entrySet()) {
            Contacts c = byMobile.get(e.getKey());
            // A new row starts with isInput false and no friend data, so its friendStatus stays
            // null until requestFriendStatus sets it.
            if (c == null) {
                c = new Contacts();
                c.setUserId(userId);
                c.setUserMobile(e.getKey());
                c.setIsInput(false);
            }
            // Name and pinyin are rewritten for kept rows too, so a contact renamed in the phone
            // shows its new name.
            c.setUserName(e.getValue());
            c.setUserNameFirst(assort.getFirstChar(e.getValue()));
            c.setUserNameShort(assort.getPinyinChars(e.getValue()));
            // Inserts new rows and overwrites kept ones, writing back their isInput and friend
            // fields unchanged.
            dao.insertOrReplace(c);
        }
        // Re-queried sorted by the pinyin key, which keeps each first letter's rows together for
        // initBar.
        return dao.queryBuilder().where(ContactsDao.Properties.UserId.eq(userId))
                .orderAsc(ContactsDao.Properties.UserNameShort).list();
    }

    /** sns/up-contact with the numbers joined by commas; entries not on the platform get -1. */
    private void requestFriendStatus() {
        // Numbers joined with commas and no trailing comma, e.g. two rows give
        // "13812345678,13912345678".
        StringBuilder mobiles = new StringBuilder();
        for (Contacts c : all) {
            if (mobiles.length() > 0) mobiles.append(",");
            mobiles.append(c.getUserMobile());
        }
        UIUtils.showLoadingDialog(this);
        FriendApi.getInstance().uploadContacts(mobiles.toString(), new AsyncCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object obj) {
                UIUtils.dismissLoadingDialog();
                Map<String, Account> byMobile = new HashMap<>();
                List<Account> list = (List<Account>) obj;
                if (list != null) {
                    for (Account a : list) {
                        // Keyed by the mobile the server returns, so a number in any other format
                        // matches no row and is treated as not on the platform.
                        if (a.mobile != null) byMobile.put(a.mobile, a);
                    }
                }
                ContactsDao dao = DBManager.getInstance().getDaoSession().getContactsDao();
                for (Contacts c : all) {
                    Account a = byMobile.get(c.getUserMobile());
                    // A match without a mid also counts as not on the platform.
                    if (a != null && isNotNull(a.mid)) {
                        c.setMId(a.mid);
                        c.setUserNickName(a.nick_name);
                        c.setUserIconPath(a.avatar);
                        c.setFriendStatus(a.friend_status);
                    } else {
                        // Cleared so member data from an earlier reply doesn't remain in the
                        // stored row.
                        c.setMId(null);
                        c.setUserNickName(null);
                        c.setFriendStatus(-1);
                    }
                    // Persisted, so the next opening keeps the status even if this request later
                    // fails.
                    dao.update(c);
                }
                showContacts();
            }

            @Override
            public void onFail(int ret, String msg) {
                UIUtils.dismissLoadingDialog();
                UIUtils.toastShort(msg);
                // Nothing is written on failure; only rows never checked get -1 in memory, and
                // rows with a stored status keep it.
                for (Contacts c : all) {
                    if (c.getFriendStatus() == null) c.setFriendStatus(-1);
                }
                showContacts();
            }
        });
    }

    /** The entries matching the search text (name or number), with letters for the side bar. */
    private void showContacts() {
        String key = searchEt.getText().toString().trim();
        shown.clear();
        for (Contacts c : all) {
            // Plain case-sensitive substring match on name or number; getUserMobile is non-null
            // because syncContacts keeps only rows with a number.
            if (key.length() == 0 || (c.getUserName() != null && c.getUserName().contains(key))
                    || c.getUserMobile().contains(key)) {
                shown.add(c);
            }
        }
        adapter.notifyDataSetChanged();
        // The no-result text shows only for a non-empty search; an empty book is shown by
        // defaultView instead, judged by all rather than shown.
        searchNull.setVisibility(key.length() > 0 && shown.isEmpty() ? View.VISIBLE : View.GONE);
        if (all.isEmpty()) {
            defaultView.showView("通讯录里还没有联系人", R.mipmap.img_information_none);
        } else {
            defaultView.hideView();
        }
        // Both depend on shown and the check marks being current, so they run after the list is
        // refilled.
        initBar();
        showChose();
    }

    private void initBar() {
        List<String> letters = new ArrayList<>();
        barKey.clear();
        // "@" always comes first and jumps to row 0, the top of the list.
        letters.add("@");
        barKey.put("@", 0);
        // Bar targets are list rows, so the header count is added: with one header, a first "B"
        // entry at index 5 maps to row 6.
        int headers = listView.getRefreshableView().getHeaderViewsCount();
        for (int i = 0; i < shown.size(); i++) {
            String letter = shown.get(i).getUserNameFirst() + "";
            // Only the first row of each letter is stored; the pinyin order of all makes the rest
            // follow it.
            if (!barKey.containsKey(letter)) {
                letters.add(letter);
                barKey.put(letter, i + headers);
            }
        }
        barView.setBar(letters);
        barView.invalidate();
        // The listener is set again on each rebuild and reads barKey when touched, so it always
        // uses the current mapping.
        barView.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                Integer p = barKey.get(s);
                if (p != null) {
                    ((ListView) listView.getRefreshableView()).setSelection(p);
                }
            }
        });
    }

    /** Entries that can still be imported (not yet customers). */
    private List<Contacts> importable() {
        List<Contacts> list = new ArrayList<>();
        for (Contacts c : all) {
            // A null isInput counts as not yet imported.
            if (c.getIsInput() == null || !c.getIsInput()) list.add(c);
        }
        return list;
    }

    /**
     * Checked, still-importable entries from all, including ones hidden by the current search; a
     * stale check mark on an imported row is ignored.
     */
    private List<Contacts> chosen() {
        List<Contacts> list = new ArrayList<>();
        for (Contacts c : importable()) {
            if (c.isCb) list.add(c);
        }
        return list;
    }

    private void showChose() {
        if (mode != MODE_IMPORT) {
            return;
        }
        int n = chosen().size();
        choseText.setText(Html.fromHtml("已选择了<font color='#4083F5'>" + n + "</font>个联系人"));
        // The label switches to deselect-all only when at least one entry exists and every
        // importable one is checked: 3 of 3 checked gives deselect-all, 2 of 3 gives select-all.
        choseBtn.setText(n > 0 && n == importable().size() ? "取消全选" : "全选");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.act_phone_contacts_chose_btn) {
            // The button's own label holds the state: any label other than the deselect-all text
            // means check everything.
            boolean check = !"取消全选".equals(choseBtn.getText().toString());
            // Covers every importable entry, including those hidden by the search.
            for (Contacts c : importable()) {
                c.isCb = check;
            }
            adapter.notifyDataSetChanged();
            showChose();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A negative index is a tap on a header row and is ignored.
        int index = position - listView.getRefreshableView().getHeaderViewsCount();
        if (index < 0 || index >= shown.size()) {
            return;
        }
        Contacts c = shown.get(index);
        if (mode == MODE_CHOSE) {
            // The whole Contacts entity goes back under "contacts", so it must be Parcelable or
            // Serializable for putExtra.
            setResult(RESULT_OK, new Intent().putExtra("contacts", c));
            finish();
        } else if (mode == MODE_IMPORT) {
            // Already imported entries can't be checked again.
            if (c.getIsInput() != null && c.getIsInput()) {
                UIUtils.toastShort("已导入为客户");
                return;
            }
            c.isCb = !c.isCb;
            adapter.notifyDataSetChanged();
            showChose();
        } else if (isNotNull(c.getMId())) {
            startActivity(new Intent(this, HomepageAct.class).putExtra("uid", c.getMId()));
        }
    }

    /** customer/import-book with name and mobile of each chosen entry; they become isInput. */
    private void requestImport() {
        // Taken from all, so checked entries hidden by the search are imported too.
        final List<Contacts> list = chosen();
        if (list.isEmpty()) {
            UIUtils.toastShort("请选择至少一位联系人");
            return;
        }
        List<Customer> customers = new ArrayList<>();
        for (Contacts c : list) {
            Customer customer = new Customer();
            customer.setName(c.getUserName());
            customer.setMobile(c.getUserMobile());
            customers.add(customer);
        }
        UIUtils.showLoadingDialog(this);
        // Rows are marked imported only on success, so a failed request leaves isInput and the
        // check marks as they were.
        CustomerApi.addMore(customers, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.dismissLoadingDialog();
                ContactsDao dao = DBManager.getInstance().getDaoSession().getContactsDao();
                for (Contacts c : list) {
                    c.isCb = false;
                    // Persisted so importable() excludes this entry on later openings.
                    c.setIsInput(true);
                    dao.update(c);
                }
                UIUtils.toastShort("导入成功");
                CustomerAllAct.isRef = true;
                // No data is returned; the caller only learns that the import succeeded.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A full reread and resync, exactly as on first load.
        loadContacts();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up isn't enabled by the mode; if it is called anyway it only ends the refresh
        // state.
        listView.onRefreshComplete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The entities are shared through the DAO session: leave no check marks behind.
        for (Contacts c : all) {
            c.isCb = false;
        }
    }
}
