/*
 * Loads another user's profile for the uid extra and keeps the add, chat and delete controls in
 * line with that user's relation to the signed-in user. initData checks uid and then starts two
 * independent requests. The homepage answer fills account, the header fields and the product rows,
 * and finally calls showRelation. The common-friends answer fills the avatar strip. Follow and
 * unfollow both end in relationChanged, which writes the new status into account, redraws at once
 * and then refetches the homepage. The friend button does nothing until account is set by the
 * first homepage answer.
 */
package com.lordemex.channel.activity.friend;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.green.dao.NewFriend;
import com.green.dao.NewFriendDao;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.activity.friend.myfriend.FriendListAct;
import com.lordemex.channel.activity.friend.newfriend.NewFriendAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.db.DBManager;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.http.api.FriendApi;
import com.lordemex.channel.http.api.UserApi;
import com.lordemex.channel.thirdparty.im.IMControl;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * Another person's card (extra "uid" = mid): v4/my/homepage, common friends (sns/intersect), and
 * one button that adds the friend (sns/follow) or, once friends, opens the chat; the title's right
 * text deletes the friend (sns/unfollow). Any change of relation sets RESULT_OK and broadcasts
 * "user_del_friend_action".
 */
public class HomepageAct extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * FriendListAct passes the literal "uid" instead of this constant, so the two strings must
     * stay equal.
     */
    public static final String EXTRA_UID = "uid";
    /** Common-friend avatars shown at most. */
    private static final int COMMON_AVATAR_MAX = 5;

    private ListView listView;
    private ImageView avatarIv, sexIv, authIv;
    private TextView companyTv, positionTv, friendsNumTv, customersTv, totalAmountTv;
    private View commonLayout;
    private LinearLayout commonAvatarLayout;
    private TextView commonNumTv, commonNoneTv, goodsTitleTv, goodsNoneTv;
    private Button friendBtn;
    private BaseTitle baseTitle;

    /**
     * Read once in initView. initData finishes the screen when it fails isNotNull, so later
     * methods use it without a null check.
     */
    private String uid;
    /**
     * Null until the first homepage answer. relationChanged writes friend_status into it before
     * the refetch replaces the whole object.
     */
    private Account account;
    /**
     * Backing list of goodsAdapter. It is cleared and refilled in place, so the adapter keeps the
     * same list instance.
     */
    private final List<Account> goods = new ArrayList<>();
    private ArrayAdapter<Account> goodsAdapter;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_homepage);
        uid = getIntent().getStringExtra(EXTRA_UID);

        listView = (ListView) findViewById(R.id.act_homepage_list_view);
        View header = LayoutInflater.from(this).inflate(R.layout.view_homepage_header, listView, false);
        // The header is added as non-selectable before setAdapter, so list positions of product
        // rows are shifted by the header count, which onItemClick subtracts.
        listView.addHeaderView(header, null, false);
        listView.setOnItemClickListener(this);

        avatarIv = (ImageView) header.findViewById(R.id.view_homepage_avatar);
        sexIv = (ImageView) header.findViewById(R.id.view_homepage_sex_img);
        companyTv = (TextView) header.findViewById(R.id.view_homepage_company_tv);
        positionTv = (TextView) header.findViewById(R.id.view_homepage_position_tv);
        friendsNumTv = (TextView) header.findViewById(R.id.view_homepage_friends_num_tv);
        commonLayout = header.findViewById(R.id.view_homepage_common_friends_layout);
        commonAvatarLayout = (LinearLayout) header.findViewById(R.id.view_homepage_common_friends_avatar_layout);
        commonNumTv = (TextView) header.findViewById(R.id.view_homepage_common_friends_num_tv);
        commonNoneTv = (TextView) header.findViewById(R.id.view_homepage_common_friends_none_tv);
        goodsTitleTv = (TextView) header.findViewById(R.id.view_homepage_goods_title);
        goodsNoneTv = (TextView) header.findViewById(R.id.view_homepage_goods_none_tv);

        // These views belong to the activity layout, not to the header, so they are looked up on
        // the activity.
        authIv = (ImageView) findViewById(R.id.act_homepage_auth_img);
        customersTv = (TextView) findViewById(R.id.act_homepage_customers_tv);
        totalAmountTv = (TextView) findViewById(R.id.act_homepage_total_amount_tv);
        friendBtn = (Button) findViewById(R.id.act_homepage_friend_btn);
        friendBtn.setOnClickListener(this);

        // Rows: product name, then count and premium.
        goodsAdapter = new ArrayAdapter<Account>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, goods) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses the row and puts toString() into text1. The
                // next lines overwrite both texts: nums 3 with a null premium gives "3件  0元".
                View v = super.getView(position, convertView, parent);
                Account g = getItem(position);
                ((TextView) v.findViewById(android.R.id.text1)).setText(
                        isNotNull(g.goods_name) ? g.goods_name : g.title);
                ((TextView) v.findViewById(android.R.id.text2)).setText(
                        g.nums + "件  " + (g.premium == null ? "0" : g.premium) + "元");
                return v;
            }
        };
        listView.setAdapter(goodsAdapter);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        baseTitle = (BaseTitle) findViewById(R.id.title);
        // Stays hidden until showRelation finds a friend relation, so no delete action appears
        // before the homepage answer.
        baseTitle.getRightLayout().setVisibility(View.GONE);
        registerTitleBack();
        setTitleContent("个人主页");
    }

    @Override
    protected void initData() {
        super.initData();
        // Without a uid there is nothing to load. The method returns before any request, because
        // isSelf and both requests dereference uid.
        if (!isNotNull(uid)) {
            UIUtils.toastShort("用户不存在");
            finish();
            return;
        }
        // The two requests may answer in either order; neither one reads the other's result.
        requestHomepage();
        requestCommonFriends();
    }

    private boolean isSelf() {
        // The login check comes first, so getUser_2 is only read while someone is signed in.
        return App.getsInstance().isLogin() && uid.equals(App.getsInstance().getUser_2().mid);
    }

    private void requestHomepage() {
        // Also called by relationChanged. A null answer leaves the current display as it is, and a
        // failure is ignored without any message.
        UserApi.getUserMessage(uid, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                account = (Account) obj;
                if (account != null) {
                    showAccount();
                }
            }

            @Override
            public void onFail(int ret, String msg) {
            }
        });
    }

    private void showAccount() {
        // The name falls back from name to nick_name to a masked mobile. With none of these the
        // generic title stays; for example, an empty name and nick_name "Li" give "Li的主页".
        String name = isNotNull(account.name) ? account.name
                : isNotNull(account.nick_name) ? account.nick_name
                : isNotNull(account.mobile) ? maskMobile(account.mobile) : null;
        setTitleContent(name == null ? "个人主页" : name + "的主页");
        // img wins over avatar. With neither, the default image is set so that an image from an
        // earlier answer does not remain.
        String avatar = isNotNull(account.img) ? account.img : account.avatar;
        if (isNotNull(avatar)) {
            x.image().bind(avatarIv, avatar, ImageUtils.getImageOptions(2));
        } else {
            avatarIv.setImageResource(R.mipmap.ic_default_avatar);
        }
        // sex: 1 man, 2 woman, otherwise no mark
        if (account.sex == 1 || account.sex == 2) {
            sexIv.setVisibility(View.VISIBLE);
            sexIv.setImageResource(account.sex == 1 ? R.mipmap.ic_male : R.mipmap.ic_female);
        } else {
            sexIv.setVisibility(View.GONE);
        }
        // Shows company, else org_name. positionTv gets member_position as it is.
        companyTv.setText(isNotNull(account.company) ? account.company : account.org_name);
        positionTv.setText(account.member_position);
        friendsNumTv.setText("好友 " + account.friend_count);
        customersTv.setText(String.valueOf(account.customers));
        totalAmountTv.setText(isNotNull(account.total_amount) ? account.total_amount : "0");
        // The auth badge shows only for the success status and is hidden for every other value.
        authIv.setVisibility(account.auth_status == UserApi.AUTH_TYPE_SUCCESS ? View.VISIBLE : View.GONE);

        // Cleared before adding, so a refetch after relationChanged replaces the rows rather than
        // appending to them.
        goods.clear();
        if (account.list != null) {
            goods.addAll(account.list);
        }
        goodsAdapter.notifyDataSetChanged();
        goodsTitleTv.setText("TA的产品");
        goodsNoneTv.setVisibility(goods.isEmpty() ? View.VISIBLE : View.GONE);

        // Runs last so that the relation uses the friend_status of this answer.
        showRelation();
    }

    /** The button and the title's right text follow the relation to the signed-in user. */
    private void showRelation() {
        // Self takes precedence over friend_status, so one's own page never offers add or chat.
        int relation = isSelf() ? UserApi.USER_RELATIONSHIP_SELF : account.friend_status;
        if (relation == UserApi.USER_RELATIONSHIP_SELF) {
            friendBtn.setVisibility(View.GONE);
            // The common-friends section is hidden for self as well, matching the early return in
            // requestCommonFriends.
            commonLayout.setVisibility(View.GONE);
            baseTitle.getRightLayout().setVisibility(View.GONE);
        } else if (relation == UserApi.USER_RELATIONSHIP_FRIEND) {
            friendBtn.setVisibility(View.VISIBLE);
            friendBtn.setText("发消息");
            // Leaving the friend state later only hides the right layout. The listener stays
            // registered but cannot be reached while it is hidden.
            registerTitleRightText("删除好友", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmUnfollow();
                }
            });
            baseTitle.getRightLayout().setVisibility(View.VISIBLE);
        } else {
            friendBtn.setVisibility(View.VISIBLE);
            friendBtn.setText("加为好友");
            baseTitle.getRightLayout().setVisibility(View.GONE);
        }
    }

    private void requestCommonFriends() {
        // The request needs a signed-in user looking at someone else. Otherwise the section is
        // hidden and no request goes out.
        if (!App.getsInstance().isLogin() || isSelf()) {
            commonLayout.setVisibility(View.GONE);
            return;
        }
        FriendApi.getInstance().commonFriend(uid, new AsyncCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object obj) {
                List<Account> list = (List<Account>) obj;
                // A null list counts as zero common friends.
                int n = list == null ? 0 : list.size();
                commonNumTv.setText("共同好友 " + n + "人");
                commonNoneTv.setVisibility(n == 0 ? View.VISIBLE : View.GONE);
                // Earlier avatars are removed first, so a repeated answer does not lengthen the
                // strip.
                commonAvatarLayout.removeAllViews();
                int size = SizeUtils.dip2px(32);
                // Shows at most COMMON_AVATAR_MAX images while the text keeps the full count; for
                // example, n = 8 shows 5 avatars and "共同好友 8人".
                for (int i = 0; i < n && i < COMMON_AVATAR_MAX; i++) {
                    ImageView iv = new ImageView(HomepageAct.this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                    lp.rightMargin = SizeUtils.dip2px(5);
                    iv.setLayoutParams(lp);
                    // The default image is set first so an entry without an avatar still shows
                    // something. bind replaces it when a URL exists.
                    iv.setImageResource(R.mipmap.ic_default_avatar);
                    if (isNotNull(list.get(i).avatar)) {
                        x.image().bind(iv, list.get(i).avatar, ImageUtils.getImageOptions(2));
                    }
                    commonAvatarLayout.addView(iv);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                // On failure the section shows zero and the empty label, leaving any avatars
                // already drawn.
                commonNumTv.setText("共同好友 0人");
                commonNoneTv.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the friend button is handled here, and only once account is set; super.onClick
        // handles the base class's own views.
        if (v.getId() == R.id.act_homepage_friend_btn && account != null) {
            // A signed-out user is sent to login instead of following or chatting.
            if (!App.getsInstance().isLogin()) {
                App.getsInstance().goLogin();
                return;
            }
            // Chooses by the last known friend_status, which relationChanged updates right away
            // after a follow or unfollow.
            if (account.friend_status == UserApi.USER_RELATIONSHIP_FRIEND) {
                IMControl.getInstance().gotoChat(this, uid);
            } else {
                requestFollow();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position includes the header, so the header itself gives a negative index and is
        // ignored. Rows without a url are ignored too.
        int index = position - listView.getHeaderViewsCount();
        if (index >= 0 && index < goods.size() && isNotNull(goods.get(index).url)) {
            startActivity(new Intent(this, H5Act.class).putExtra("url", goods.get(index).url));
        }
    }

    private void requestFollow() {
        UIUtils.showLoadingDialog(this);
        FriendApi.getInstance().followFriend(uid, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.dismissLoadingDialog();
                Account li = (Account) obj;
                // A friend status in the answer means the follow completed at once, so the local
                // new-friend and friend tables are updated. Any other status means only a request
                // was sent, and the tables are left alone.
                if (li.friend_status == UserApi.USER_RELATIONSHIP_FRIEND) {
                    UIUtils.toastShort("添加成功");
                    NewFriendAct.updateNewFriendDB(li, 2, 1);
                    FriendListAct.updateFriendDB(li);
                } else {
                    UIUtils.toastShort("发送成功");
                }
                // Called for both outcomes with the server's status, so the button follows
                // whatever the answer says.
                relationChanged(li.friend_status);
            }
        });
    }

    private void confirmUnfollow() {
        // Only the delete button has a listener; cancelling just closes the dialog.
        UIUtils.alert(this, null, "确定删除该好友吗？", "取消", "删除", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.dismissAlertDialog();
                requestUnfollow();
            }
        });
    }

    private void requestUnfollow() {
        FriendApi.getInstance().unfollowFriend(uid, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.toastShort("已删除");
                // The local friend row is marked deleted before relationChanged broadcasts, so
                // FriendListAct's receiver rereads a list without this person.
                FriendListAct.deleteFriendDB(uid);
                // A request row for this person goes back to "add".
                List<NewFriend> rows = DBManager.getInstance().getDaoSession().getNewFriendDao().queryBuilder()
                        .where(NewFriendDao.Properties.AuthorId.eq(uid),
                                NewFriendDao.Properties.UserId.eq(App.getsInstance().getUser_2().mid)).list();
                // Every matching row for this author and the signed-in user is reset and written
                // back with insertOrReplace.
                for (NewFriend row : rows) {
                    row.setStatus(UserApi.USER_RELATIONSHIP_DEF);
                    DBManager.getInstance().getDaoSession().getNewFriendDao().insertOrReplace(row);
                }
                // Passes the default relation, so the button switches to add and the delete action
                // is hidden.
                relationChanged(UserApi.USER_RELATIONSHIP_DEF);
            }

            @Override
            public void onFail(int ret, String msg) {
                UIUtils.toastShort(msg);
            }
        });
    }

    /** Redraws, tells the friend screens, and reports the change to the caller. */
    private void relationChanged(int status) {
        // Set locally first so that showRelation and onClick act on the new status before the
        // refetch answers.
        account.friend_status = status;
        showRelation();
        // This action string is shared with FriendListAct's receiver and with
        // RecommendFriendAdapter; all three must use the same value.
        sendBroadcast(new Intent().setAction("user_del_friend_action"));
        // Lets a caller that started this screen for a result, such as FriendListAct, reload its
        // list.
        setResult(RESULT_OK);
        requestHomepage();
    }
}
