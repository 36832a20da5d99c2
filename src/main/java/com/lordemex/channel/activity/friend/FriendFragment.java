/*
 * Builds the friends tab: a pull-to-refresh list of recommended accounts under a header. The
 * header has rows for messages, new friends, the friend list and teams, plus badges and a friend
 * count. When logged in, initData reads the friend count and unread new-friend count from the
 * local database and requests recommendations from FriendApi; when logged out, logoutInit blanks
 * the view. Header rows and the title's add button send a logged-out user to login. Results from
 * NewFriendAct and FriendListAct refresh the local counts, and the message row checks the IM login
 * state before opening the message list or logging in again.
 */
package com.lordemex.channel.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.login.YWLoginState;
import com.green.dao.Friends;
import com.green.dao.FriendsDao;
import com.green.dao.NewFriend;
import com.green.dao.NewFriendDao;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.MainAct;
import com.lordemex.channel.activity.base.BaseFragment;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.activity.friend.myfriend.FriendListAct;
import com.lordemex.channel.activity.friend.newfriend.AddFriendAct;
import com.lordemex.channel.activity.friend.newfriend.NewFriendAct;
import com.lordemex.channel.activity.friend.team.TeamAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.bean.entity.Messages;
import com.lordemex.channel.db.DBManager;
import com.lordemex.channel.http.api.FriendApi;
import com.lordemex.channel.thirdparty.im.IMControl;
import com.lordemex.channel.utils.MD5;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.XLog;
import com.lordemex.util.AsyncCallback;

import de.greenrobot.dao.query.Query;

import java.util.List;

/**
 * 朋友
 */
public class FriendFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    private View baseView;
    private PullToRefreshListView mListView;
    /**
     * Friend count text, plus the badges for unread messages and for unread new friends.
     */
    private TextView mFriendNumTv, mNewRedPointTv, mMsgRedPointTv;

    private RecommendFriendAdapter adapter;
    private LinearLayout recommendTitleLayout;
    /**
     * Last recommendations received; kept so logoutInit can clear them.
     */
    private List<Account> recommendAccountList;

    /**
     * Prefix for this class's XLog entries.
     */
    private final String TAG = "[FriendFragment]";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_friend, container, false);
        initView();
        return baseView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitle();
        initData();
    }

    private void initView() {
        mListView = (PullToRefreshListView) baseView.findViewById(R.id.fragment_friend_lv);
        // The header holds the rows and the count and badge views looked up below. It is added
        // before any adapter is set, as older ListView versions require.
        mListView.getRefreshableView().addHeaderView(LayoutInflater.from(getActivity())
                .inflate(R.layout.view_friend_fragment_header, null));
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);

        // These rows share this fragment's onClick, which gates them on login.
        baseView.findViewById(R.id.view_friend_msg_item).setOnClickListener(this);
        baseView.findViewById(R.id.view_friend_new_item).setOnClickListener(this);
        baseView.findViewById(R.id.view_friend_list_item).setOnClickListener(this);
        baseView.findViewById(R.id.view_friend_team_item).setOnClickListener(this);
        mFriendNumTv = (TextView) baseView.findViewById(R.id.view_friend_num_tv);
        mMsgRedPointTv = (TextView) baseView.findViewById(R.id.view_friend_msg_red_point_tv);
        mNewRedPointTv = (TextView) baseView.findViewById(R.id.view_friend_new_red_point_tv);
        recommendTitleLayout = (LinearLayout) baseView.findViewById(R.id.view_friend_recommend_title_layout);
    }

    private void initTitle() {
        BaseTitle title = (BaseTitle) baseView.findViewById(R.id.title);
        title.setTitleContent("朋友");
        title.getRightImage().setImageResource(R.mipmap.ic_title_add);
        title.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding a friend needs a session; otherwise the login screen opens instead.
                if (App.getsInstance().isLogin()) {
                    startActivity(new Intent(getActivity(), AddFriendAct.class));
                } else {
                    App.getsInstance().goLogin();
                }
            }
        });
    }

    public void initData() {
        // The adapter is created here at most once; initAdapter reuses it afterwards.
        if (adapter == null) {
            adapter = new RecommendFriendAdapter(getActivity());
            mListView.setAdapter(adapter);
        }

        if (App.getsInstance().isLogin()){  //当用户登录的时候
            initFriendCount();
            requestRecommendFriend();
            initRedPointFriend();
        }else{   //当用户没有登录的时候
            logoutInit();
        }
    }


    private void initAdapter(List<Account> data) {
        // The first call creates and attaches the adapter; later calls swap the data and notify.
        // logoutInit passes null straight through.
        if (adapter == null) {
            adapter = new RecommendFriendAdapter(getActivity());
            adapter.setData(data);
            mListView.setAdapter(adapter);
        } else {
            adapter.setData(data);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 消息提示
     */
    public void initRedPoint(Messages msg) {

        // A null message or empty content returns without change, so the badge keeps its last
        // state.
        if (null == msg || "".equals(msg.content)) {
            return;
        }
        // content carries the unread count as a decimal string; for example, "3" shows a badge
        // reading 3 and "0" hides it.
        int unReadCount = Integer.parseInt(msg.content);
        if (unReadCount > 0) {
            mMsgRedPointTv.setVisibility(View.VISIBLE);
            mMsgRedPointTv.setText(unReadCount + "");
        } else {
            mMsgRedPointTv.setVisibility(View.GONE);
        }
    }

    /**
     * 新朋友提示
     */
    public void initRedPointFriend() {
        // Counts local NewFriend rows whose IsRead is "0"; for example, two such rows show a badge
        // of 2, and none hides it.
        List<NewFriend> newFriends = DBManager.getInstance().getDaoSession().getNewFriendDao().queryBuilder().
                where(NewFriendDao.Properties.IsRead.eq("0")).list();
        if (newFriends.size() > 0) {
            mNewRedPointTv.setVisibility(View.VISIBLE);
            mNewRedPointTv.setText(newFriends.size() + "");
        } else {
            mNewRedPointTv.setVisibility(View.GONE);
        }
    }

    /**
     * 朋友数量
     */
    public void initFriendCount() {
        // Counts the current user's non-deleted Friends rows in the local database; five rows give
        // "共5人". It reads getUser_2().mid, so it is only called on logged-in paths.
        Query<Friends> friendsList = DBManager.getInstance().getDaoSession().getFriendsDao().queryBuilder().
                where(FriendsDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid),
                        FriendsDao.Properties.IsDel.eq(false)).build();
        mFriendNumTv.setText("共" + friendsList.list().size() + "人");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions count every header on the inner list, including the one added in initView, so
        // the header count is subtracted to index the adapter; with two headers, position 2 maps
        // to account 0.
        int p = position - mListView.getRefreshableView().getHeaderViewsCount();
        if(p >= 0 && position > 0){
            startActivity(new Intent(getActivity(), HomepageAct.class).putExtra("uid",
                    adapter.getItem(p).mid));
        }
    }

    @Override
    public void onClick(View v) {
        // Every header row needs a login; a logged-out tap goes to the login screen instead.
        if (App.getsInstance().isLogin()) {
            super.onClick(v);
            switch (v.getId()) {
                case R.id.view_friend_msg_item:
                    // The IM state is checked in steps. With no kit, an IM login starts. With no
                    // core, the user only gets a message. Otherwise the login state decides below.
                    if(null == IMControl.getInstance().getIMKit()){
                        XLog.e(TAG, "IMControl.getInstance().getIMKit() == null");
                        UIUtils.toastShort("通信短线，正在为你连线");
                        IMControl.getInstance().loginIM(App.getsInstance().getUser_2().mid,
                                MD5.toMD5("888888"));
                        break;
                    }
                    if(null == IMControl.getInstance().getIMKit().getIMCore()){
                        XLog.e(TAG, "IMControl.getInstance().getIMKit().getIMCore() == null");
                        UIUtils.toastShort("通信短线，正在为你连线");
                        break;
                    }

                    XLog.d(TAG, IMControl.getInstance().getIMKit().getIMCore().getLoginState());
                    // success opens the list at once; disconnect or idle registers a listener and
                    // logs in again; logining only shows a toast. Any other state does nothing.
                    if (IMControl.getInstance().getIMKit().getIMCore().getLoginState() == YWLoginState.success) {
                        IMControl.getInstance().openMsgList(getActivity());
                    } else if (IMControl.getInstance().getIMKit().getIMCore().getLoginState() == YWLoginState.disconnect
                            || IMControl.getInstance().getIMKit().getIMCore().getLoginState() == YWLoginState.idle) {
                        // The listener opens the list only if the main screen is still on page 1.
                        // It then removes itself, so later reconnects do not reopen the list.
                        IMControl.getInstance().setReLoginListener(new IMControl.ReLoginListener() {
                            @Override
                            public void onReConnected() {
                                if (MainAct.currPage == 1) {  //朋友页
                                    IMControl.getInstance().openMsgList(getActivity());
                                }
                                IMControl.getInstance().setReLoginListener(null);
                            }
                        });
                        IMControl.getInstance().loginIM(App.getsInstance().getUser_2().mid, MD5.toMD5("888888"));
                    } else if (IMControl.getInstance().getIMKit().getIMCore().getLoginState() == YWLoginState.logining) {
                        UIUtils.toastShort("通信短线，正在为你连线");
                    }

                    break;

                case R.id.view_friend_new_item:
                    // Request codes 100 and 101 are matched in onActivityResult to refresh the
                    // badge and counts.
                    startActivityForResult(new Intent(getActivity(), NewFriendAct.class), 100);
                    break;

                case R.id.view_friend_list_item:
                    startActivityForResult(new Intent(getActivity(), FriendListAct.class), 101);
                    break;

                case R.id.view_friend_team_item:
                    startActivity(new Intent(getActivity(), TeamAct.class));
                    break;
            }
        } else {
            App.getsInstance().goLogin();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from NewFriendAct always refreshes the new-friend badge, and result code 17
        // also reloads the friend count and recommendations. Returning from FriendListAct reloads
        // only the count.
        if (requestCode == 100) {
            initRedPointFriend();
            if (resultCode == 17) {
                initFriendCount();
                requestRecommendFriend();
            }
        } else if (requestCode == 101) {
            initFriendCount();
        }
    }


    /**
     * 获取推荐好友信息
     */
    private void requestRecommendFriend() {
        FriendApi.getInstance().recommendFriend(new AsyncCallback() {
            @Override
            public void onSuccess(Object data) {
                // The refresh gesture is ended in both outcomes.
                mListView.onRefreshComplete();
                recommendAccountList = (List<Account>) data;
                // Both branches pass the list to the adapter, but the recommendation title shows
                // only for a non-empty list; zero accounts leaves an empty list with the title
                // hidden.
                if (recommendAccountList.size() > 0) {
                    recommendTitleLayout.setVisibility(View.VISIBLE);
                    initAdapter(recommendAccountList);
                } else {
                    initAdapter(recommendAccountList);
                    recommendTitleLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                mListView.onRefreshComplete();
                // On failure the current list stays, but its title is hidden.
                recommendTitleLayout.setVisibility(View.GONE);
            }
        });
    }


    /**
     * 当用户退出登录的时候重置这个界面
     */
    public void logoutInit(){
        // Hands null to the adapter, hides the title and both badges, and resets the count text to
        // zero.
        initAdapter(null);
        // The list is still null if logout happens before any recommendations arrived.
        if(null != recommendAccountList)
            recommendAccountList.clear();
        recommendTitleLayout.setVisibility(View.GONE);
        mMsgRedPointTv.setVisibility(View.GONE);
        mNewRedPointTv.setVisibility(View.GONE);
        mFriendNumTv.setText("共0人");
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FriendScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FriendScreen");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Logged out, there is nothing to load, so the refresh animation ends at once instead of
        // waiting for a callback.
        if (App.getsInstance().isLogin()) {
            requestRecommendFriend();
        } else {
            mListView.onRefreshComplete();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }
}
