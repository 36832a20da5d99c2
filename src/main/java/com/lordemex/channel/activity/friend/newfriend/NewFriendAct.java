/*
 * Lists the current user's new-friend entries from the local database and keeps that table up to
 * date. requestNewFriend loads the entries newest first, marks each one read and writes it back.
 * It reports RESULT_CODE_READ_ALL to the caller when there was at least one entry, then shows the
 * list or an empty placeholder. Tapping an entry opens that person's home page. The static
 * updateNewFriendDB methods let other screens insert or update an entry for a given account.
 */
package com.lordemex.channel.activity.friend.newfriend;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.green.dao.NewFriend;
import com.green.dao.NewFriendDao;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.friend.HomepageAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.db.DBManager;

import java.util.List;

public class NewFriendAct extends BaseActivity implements AdapterView.OnItemClickListener {

    private PullToRefreshListView listView;
    private NewFriendAdapter adapter;
    private LinearLayout friendDefaultTv;//没有新朋友
    public static final int RESULT_CODE_READ_ALL = 16, RESULT_ADD_FRIEND = 17;

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("新朋友");
        registerTitleBack();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_new_friend);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        // Pull gestures are disabled; entries are read once, in initData.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(this);
        friendDefaultTv = (LinearLayout) findViewById(R.id.act_new_friend_default_layout);
    }

    @Override
    protected void initData() {
        super.initData();
        requestNewFriend();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Click positions count the wrapped ListView's header rows, so the header count is
        // subtracted before indexing the adapter. For example, with one header, position 1 maps to
        // entry 0.
        int header_count = listView.getRefreshableView().getHeaderViewsCount();
        int realPosition = position - header_count;

        if (realPosition >= 0 && position > 0) {
            String uid = adapter.getItem(realPosition).getAuthorId();
            startActivityForResult(new Intent(this, HomepageAct.class).putExtra("uid", uid), 1234);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK from a launched screen redraws the rows, whatever the request code; the
        // data itself is not reloaded.
        if (resultCode == RESULT_OK && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initAdapter(List<NewFriend> newFriendList) {
        // An empty list shows the placeholder. The adapter is created on the first non-empty load
        // and reused afterwards.
        if (newFriendList.size() == 0) {
            friendDefaultTv.setVisibility(View.VISIBLE);
        } else {
            friendDefaultTv.setVisibility(View.GONE);

            if (adapter == null) {
                adapter = new NewFriendAdapter(this);
                adapter.setData(newFriendList);
                listView.setAdapter(adapter);
            } else {
                adapter.setData(newFriendList);
                adapter.notifyDataSetChanged();
            }
        }
    }


    private void requestNewFriend() {
        List<NewFriend> newFriendList = DBManager.getInstance().getDaoSession().getNewFriendDao().
                queryBuilder().where(NewFriendDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid))
                .orderDesc(NewFriendDao.Properties.UpdateTime)
                .list();

        // Each entry is written back one at a time with isRead 1, so the stored rows count as read
        // once this screen has loaded them.
        for (NewFriend newFriend : newFriendList) {
            newFriend.setIsRead(1);
            DBManager.getInstance().getDaoSession().getNewFriendDao().insertOrReplace(newFriend);
        }

        if (newFriendList.size() > 0)
            setResult(RESULT_CODE_READ_ALL);

        initAdapter(newFriendList);
    }

    public void goAddFriend(View v) {
        startActivity(new Intent(this, AddFriendAct.class));
    }

    /**
     * Shorthand for status 1, unread.
     */
    public static void updateNewFriendDB(Account account) {
        updateNewFriendDB(account, 1, 0);
    }

    public static void updateNewFriendDB(Account account, int status, int isRead) {
        // The lookup uses AuthorId and the current user's UserId and reuses the first match; UserId
        // is then set to the current user.
        List<NewFriend> newFriendList = DBManager.getInstance().getDaoSession().getNewFriendDao().queryBuilder()
                .where(NewFriendDao.Properties.AuthorId.eq(account.mid),
                        NewFriendDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid)).list();
        NewFriend newFriend = null;
        if (newFriendList.size() > 0) {
            newFriend = newFriendList.get(0);
        } else {
            newFriend = new NewFriend();
        }
        newFriend.setUserId(App.getsInstance().getUser_2().mid);
        newFriend.setAuthorId(account.mid);
        // The name prefers the nickname, then the mobile number; with neither, an existing entry
        // keeps its old name.
        if (isNotNull(account.nick_name)) {
            newFriend.setAuthorName(account.nick_name);
        } else if (isNotNull(account.mobile)) {
            newFriend.setAuthorName(account.mobile);
        }
        newFriend.setAuthorAvatar(account.avatar);
        newFriend.setAuthorDesc(account.member_position);
        newFriend.setStatus(status);
        // An isRead of -1 or less leaves an existing entry's read flag unchanged.
        if (isRead > -1) {
            newFriend.setIsRead(isRead);
        }

        // Stamping the current time moves the entry to the top of requestNewFriend's newest-first
        // order.
        newFriend.setUpdateTime(System.currentTimeMillis());
        DBManager.getInstance().getDaoSession().getNewFriendDao().insertOrReplace(newFriend);
    }
}
