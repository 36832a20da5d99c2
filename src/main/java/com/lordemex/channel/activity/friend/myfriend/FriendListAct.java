/*
 * Shows the signed-in user's non-deleted local Friends rows and keeps them in step with the
 * server. requestFriends marks every local row deleted and then upserts each returned account
 * through updateFriendDB, so only returned friends remain. showFriends then rereads the table,
 * filters it by the search text, sorts it by pinyin and rebuilds the side bar. The shared
 * broadcast and a RESULT_OK from HomepageAct both trigger a reload, and the RESULT_OK is passed on
 * to this screen's own caller. Choose mode lets the user pick rows from the shown list and sends
 * one invitation request per chosen friend.
 */
package com.lordemex.channel.activity.friend.myfriend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.green.dao.Friends;
import com.green.dao.FriendsDao;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.activity.friend.HomepageAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.db.DBManager;
import com.lordemex.channel.http.api.FriendApi;
import com.lordemex.channel.http.api.UserApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.pinying.AssortPinyinList;
import com.lordemex.channel.view.SideBar;
import com.lordemex.channel.view.UserIconView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * My friends: the local Friends rows of the signed-in user, synced from sns/friends, grouped by
 * first letter with a side bar and a local search. "邀请入队" switches to choosing friends, who then
 * get a team invitation each (sns/req-team).
 */
public class FriendListAct extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2 {

    /**
     * Request code for HomepageAct, checked in onActivityResult.
     */
    private static final int REQUEST_HOMEPAGE = 1;

    private PullToRefreshListView listView;
    private SideBar barView;
    private EditText searchEt;
    private TextView searchNull;
    private LinearLayout defaultLayout;
    private LinearLayout chooseLayout;
    private CheckBox allChooseCb;
    private TextView chooseNumTv;

    private FriendAdapter adapter;
    /**
     * Replaced rather than mutated by showFriends. The adapter reads this field on every call, so
     * assigning a new list and then notifying is enough.
     */
    private List<Friends> friends = new ArrayList<>();
    /**
     * Selected rows in choose mode, compared with equals on Friends. It is trimmed to friends on
     * each showFriends and cleared when entering or leaving choose mode.
     */
    private final List<Friends> chosen = new ArrayList<>();
    private boolean chooseMode;
    /**
     * Maps each side bar letter to a list position that includes header views; initBar rebuilds
     * it.
     */
    private final Map<String, Integer> barKey = new HashMap<>();
    private BroadcastReceiver receiver;
    private BaseTitle baseTitle;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_friend_list);
        listView = (PullToRefreshListView) findViewById(R.id.fragment_contacts_lv);
        // Only pulling from the start is enabled, so onPullUpToRefresh just ends the refresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        barView = (SideBar) findViewById(R.id.fragment_message_bar);
        searchEt = (EditText) findViewById(R.id.view_friend_search_et);
        searchEt.setHint("搜索好友");
        searchNull = (TextView) findViewById(R.id.view_friend_list_search_null_layout);
        defaultLayout = (LinearLayout) findViewById(R.id.act_friend_default_layout);
        chooseLayout = (LinearLayout) findViewById(R.id.act_friend_choose_bottom_ll);
        allChooseCb = (CheckBox) findViewById(R.id.act_friend_all_choose_cb);
        allChooseCb.setOnClickListener(this);
        chooseNumTv = (TextView) findViewById(R.id.act_friend_choose_num_tv);
        findViewById(R.id.act_friend_submit_tv).setOnClickListener(this);

        adapter = new FriendAdapter();
        listView.setAdapter(adapter);
        // Each text change reruns showFriends, which rereads the database rather than filtering
        // the current list.
        setWTextWatcher(searchEt, new WTextWatcherICallback() {
            @Override
            public void onTextChanged(View view, String text) {
                showFriends();
            }
        });
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        baseTitle = (BaseTitle) findViewById(R.id.title);
        setTitleContent("我的好友");
        // Starts in normal mode, which also registers back and the invite action. It needs
        // baseTitle from the line above, plus chooseLayout and adapter from initView.
        leaveChooseMode();
    }

    @Override
    protected void initData() {
        super.initData();
        // Any friend change elsewhere first rereads the local table, which the sender has already
        // updated, and then resyncs from the server.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showFriends();
                requestFriends();
            }
        };
        // On Android 13 and later the receiver is registered as not exported, so broadcasts from
        // other apps do not reach it. Earlier versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, new IntentFilter("user_del_friend_action"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter("user_del_friend_action"));
        }
        // The receiver is registered before the login check, so on the finish path onDestroy still
        // unregisters it.
        if (App.getsInstance().isLogin()) {
            showFriends();
            requestFriends();
        } else {
            App.getsInstance().goLogin();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset keep a second onDestroy pass from unregistering twice.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /** sns/friends replaces the user's rows: missing ones are marked deleted. */
    private void requestFriends() {
        FriendApi.getInstance().friendList(new AsyncCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object obj) {
                // The refresh indicator is closed on both success and failure.
                listView.onRefreshComplete();
                List<Account> list = (List<Account>) obj;
                FriendsDao dao = DBManager.getInstance().getDaoSession().getFriendsDao();
                // Every current row is marked deleted first, and updateFriendDB sets IsDel back to
                // false for each returned account. For example, local A and B with server answer A
                // and C leave A and C shown and B deleted.
                for (Friends f : queryFriends()) {
                    f.setIsDel(true);
                    dao.update(f);
                }
                // A null answer leaves every row marked deleted, so the list shows empty.
                if (list != null) {
                    for (Account a : list) {
                        updateFriendDB(a);
                    }
                }
                showFriends();
                // Tells this screen's caller that the friend list may have changed.
                setResult(RESULT_OK);
            }

            @Override
            public void onFail(int ret, String msg) {
                listView.onRefreshComplete();
                UIUtils.toastShort(msg);
            }
        });
    }

    /**
     * Returns the current user's rows whose IsDel is false. It reads getUser_2, so it must only
     * run while signed in.
     */
    private static List<Friends> queryFriends() {
        return DBManager.getInstance().getDaoSession().getFriendsDao().queryBuilder()
                .where(FriendsDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid),
                        FriendsDao.Properties.IsDel.eq(false))
                .list();
    }

    private static String nameOf(Friends f) {
        // Uses the nick name, else the mobile, else an empty string, so callers never receive
        // null.
        return BaseActivity.isNotNull(f.getNickName()) ? f.getNickName()
                : f.getMobile() == null ? "" : f.getMobile();
    }

    /** Local rows, filtered by the search text, sorted by pinyin. */
    private void showFriends() {
        // The search text is trimmed; an empty key shows every row.
        String key = searchEt.getText().toString().trim();
        final AssortPinyinList assort = new AssortPinyinList();
        List<Friends> list = new ArrayList<>();
        for (Friends f : queryFriends()) {
            // Matches by substring on the name or the mobile, case-sensitively.
            if (key.length() == 0 || nameOf(f).contains(key)
                    || (f.getMobile() != null && f.getMobile().contains(key))) {
                list.add(f);
            }
        }
        // Pinyin keys are computed once per row before sorting instead of inside compare. A null
        // key is stored as empty and so sorts first.
        final Map<Friends, String> sortKey = new HashMap<>();
        for (Friends f : list) {
            String k = assort.getPinyinChars(nameOf(f));
            sortKey.put(f, k == null ? "" : k);
        }
        Collections.sort(list, new Comparator<Friends>() {
            @Override
            public int compare(Friends a, Friends b) {
                return sortKey.get(a).compareTo(sortKey.get(b));
            }
        });
        friends = list;
        // Drops selections that are no longer shown, for example after a search narrows the list,
        // so the count and the select-all box match the rows.
        chosen.retainAll(friends);
        adapter.notifyDataSetChanged();

        setTitleContent("我的好友(" + friends.size() + ")");
        // searchNull shows when a search found nothing, and defaultLayout when there are no
        // friends at all.
        searchNull.setVisibility(key.length() > 0 && friends.isEmpty() ? View.VISIBLE : View.GONE);
        defaultLayout.setVisibility(key.length() == 0 && friends.isEmpty() ? View.VISIBLE : View.GONE);
        initBar(assort);
        showChooseNum();
    }

    /** "@" jumps to the top, each first letter to its first row (header views counted). */
    private void initBar(AssortPinyinList assort) {
        List<String> letters = new ArrayList<>();
        barKey.clear();
        letters.add("@");
        barKey.put("@", 0);
        int headers = listView.getRefreshableView().getHeaderViewsCount();
        // friends is already sorted, so the first row with a letter is where that letter's section
        // starts. For example, with one header and letters A, A, B, the letter B maps to position
        // 3.
        for (int i = 0; i < friends.size(); i++) {
            String letter = assort.getFirstChar(nameOf(friends.get(i)));
            if (!barKey.containsKey(letter)) {
                letters.add(letter);
                barKey.put(letter, i + headers);
            }
        }
        barView.setBar(letters);
        barView.invalidate();
        // The listener reads barKey when it is touched, so it always uses the latest rebuild.
        barView.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                Integer p = barKey.get(s);
                // A touched letter with no row is ignored.
                if (p != null) {
                    ((ListView) listView.getRefreshableView()).setSelection(p);
                }
            }
        });
    }

    /**
     * Replaces back with a left text that leaves choose mode, hides the invite action, shows the
     * bottom bar and redraws the rows with checkboxes.
     */
    private void enterChooseMode() {
        chooseMode = true;
        chosen.clear();
        chooseLayout.setVisibility(View.VISIBLE);
        registerTitleLiftText("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveChooseMode();
            }
        });
        baseTitle.getRightLayout().setVisibility(View.GONE);
        showChooseNum();
        adapter.notifyDataSetChanged();
    }

    private void leaveChooseMode() {
        chooseMode = false;
        chosen.clear();
        chooseLayout.setVisibility(View.GONE);
        // Clears the left text set by enterChooseMode before restoring the back action.
        baseTitle.getLeftText().setText("");
        registerTitleBack();
        registerTitleRightText("邀请入队", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choose mode needs at least one shown friend.
                if (friends.isEmpty()) {
                    UIUtils.toastShort("还没有好友");
                } else {
                    enterChooseMode();
                }
            }
        });
        baseTitle.getRightLayout().setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    private void showChooseNum() {
        // The count is shown inside a coloured span using Html.fromHtml.
        chooseNumTv.setText(Html.fromHtml("已选择了<font color='#4083F5'>" + chosen.size() + "</font>位好友"));
        // Checked only when every shown row is chosen; an empty list never shows as checked.
        allChooseCb.setChecked(!friends.isEmpty() && chosen.size() == friends.size());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_friend_all_choose_cb:
                // The checkbox has already toggled by the time its click arrives, so its new state
                // decides between all and none.
                chosen.clear();
                if (allChooseCb.isChecked()) {
                    chosen.addAll(friends);
                }
                showChooseNum();
                adapter.notifyDataSetChanged();
                break;
            case R.id.act_friend_submit_tv:
                if (chosen.isEmpty()) {
                    UIUtils.toastShort("请选择至少一位好友");
                } else {
                    // Submits only a non-empty selection, so the counter in requestInvite starts
                    // above zero. A copy is passed so that leaveChooseMode clearing chosen does
                    // not affect the loop.
                    requestInvite(new ArrayList<>(chosen));
                }
                break;
        }
    }

    /** One sns/req-team per chosen friend; done when every answer has come. */
    private void requestInvite(final List<Friends> to) {
        UIUtils.showLoadingDialog(this);
        // The counter is held in an array so the anonymous callbacks can decrement it, and both
        // outcomes count down. The last answer, whichever it is, closes the dialog and leaves
        // choose mode; the success toast appears only when that last answer succeeds.
        final int[] left = {to.size()};
        for (Friends f : to) {
            UserApi.shareTeam(f.getMid(), new AsyncCallback() {
                @Override
                public void onSuccess(Object obj) {
                    if (--left[0] == 0) {
                        UIUtils.dismissLoadingDialog();
                        UIUtils.toastShort("邀请已发送");
                        leaveChooseMode();
                    }
                }

                @Override
                public void onFail(int ret, String msg) {
                    UIUtils.toastShort(msg);
                    if (--left[0] == 0) {
                        UIUtils.dismissLoadingDialog();
                        leaveChooseMode();
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the header views that the pull-to-refresh list adds; positions outside the
        // rows are ignored.
        int index = position - listView.getRefreshableView().getHeaderViewsCount();
        if (index < 0 || index >= friends.size()) {
            return;
        }
        Friends f = friends.get(index);
        if (chooseMode) {
            // remove returns false when the row was not chosen, so a single tap toggles it.
            if (!chosen.remove(f)) {
                chosen.add(f);
            }
            showChooseNum();
            adapter.notifyDataSetChanged();
        } else {
            // Opened for a result so that a relation change on that screen reloads this list.
            startActivityForResult(new Intent(this, HomepageAct.class).putExtra("uid", f.getMid()),
                    REQUEST_HOMEPAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_HOMEPAGE && resultCode == RESULT_OK) {
            // Rereads the local table, which HomepageAct has already updated, and passes RESULT_OK
            // on to this screen's caller.
            showFriends();
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        requestFriends();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        listView.onRefreshComplete();
    }

    /**
     * Upserts the signed-in user's Friends row for account.mid (not deleted). Name: nick name,
     * else the mobile.
     */
    public static void updateFriendDB(Account account) {
        // Does nothing for a null account or mid, or while signed out, since each row is keyed by
        // the signed-in user's mid.
        if (account == null || account.mid == null || !App.getsInstance().isLogin()) {
            return;
        }
        FriendsDao dao = DBManager.getInstance().getDaoSession().getFriendsDao();
        String userId = App.getsInstance().getUser_2().mid;
        List<Friends> rows = dao.queryBuilder().where(FriendsDao.Properties.UserId.eq(userId),
                FriendsDao.Properties.Mid.eq(account.mid)).list();
        // Reuses the first existing row for this user and mid instead of adding another. Fields
        // are only overwritten when the account carries them, so a partial answer keeps the stored
        // values.
        Friends f = rows.size() > 0 ? rows.get(0) : new Friends();
        f.setUserId(userId);
        f.setMid(account.mid);
        if (isNotNull(account.nick_name)) {
            f.setNickName(account.nick_name);
        } else if (isNotNull(account.name)) {
            f.setNickName(account.name);
        }
        if (account.mobile != null) f.setMobile(account.mobile);
        if (account.avatar != null) f.setAvatar(account.avatar);
        if (account.member_position != null) f.setMemberPosition(account.member_position);
        // Always clears the deleted mark; this is how requestFriends restores returned friends.
        f.setIsDel(false);
        dao.insertOrReplace(f);
    }

    /** Marks the signed-in user's Friends row for mid deleted. */
    public static void deleteFriendDB(String mid) {
        // Rows are marked rather than removed, so queryFriends hides them and a later
        // updateFriendDB reuses the same row.
        if (mid == null || !App.getsInstance().isLogin()) {
            return;
        }
        FriendsDao dao = DBManager.getInstance().getDaoSession().getFriendsDao();
        List<Friends> rows = dao.queryBuilder().where(
                FriendsDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid),
                FriendsDao.Properties.Mid.eq(mid)).list();
        for (Friends f : rows) {
            f.setIsDel(true);
            dao.update(f);
        }
    }

    private class FriendAdapter extends BaseAdapter {
        /**
         * Section letters here and in initBar both come from getFirstChar on nameOf, so row
         * headers and side bar entries agree.
         */
        private final AssortPinyinList assort = new AssortPinyinList();

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Friends getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder h;
            if (convertView == null) {
                convertView = LayoutInflater.from(FriendListAct.this).inflate(R.layout.item_friend_list, parent, false);
                h = new Holder();
                h.typeTv = (TextView) convertView.findViewById(R.id.item_friend_type_tv);
                h.icon = (UserIconView) convertView.findViewById(R.id.item_friend_icon_iv);
                h.nameTv = (TextView) convertView.findViewById(R.id.item_friend_name_iv);
                h.descTv = (TextView) convertView.findViewById(R.id.item_friend_desc_tv);
                h.cb = (CheckBox) convertView.findViewById(R.id.item_friend_choose_cb);
                convertView.setTag(h);
            } else {
                h = (Holder) convertView.getTag();
            }
            Friends f = getItem(position);
            String name = nameOf(f);
            String letter = assort.getFirstChar(name);
            String previous = position > 0 ? assort.getFirstChar(nameOf(getItem(position - 1))) : null;
            // A section letter shows on row 0, where previous is null, and on each later row whose
            // letter differs from the row above.
            h.typeTv.setVisibility(letter.equals(previous) ? View.GONE : View.VISIBLE);
            h.typeTv.setText(letter);
            h.icon.showIcon(2, f.getAvatar(), name);
            h.nameTv.setText(name);
            h.descTv.setText(f.getMemberPosition());
            // Checkbox visibility and state are set on every bind so that recycled rows do not
            // keep another row's check.
            h.cb.setVisibility(chooseMode ? View.VISIBLE : View.GONE);
            h.cb.setChecked(chosen.contains(f));
            return convertView;
        }
    }

    private static class Holder {
        TextView typeTv, nameTv, descTv;
        UserIconView icon;
        CheckBox cb;
    }
}
