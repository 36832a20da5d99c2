/*
 * Supplies list rows for NewFriend entries, filling each reused row with the author's name,
 * description and avatar plus a button whose label and enabled state follow the entry's status.
 * Pressing the button asks FriendApi to follow that author. On success the entry becomes status 2
 * and takes its avatar and name from the returned Account, both local databases are updated, the
 * list redraws and the host activity's result is set to 17.
 */
package com.lordemex.channel.activity.friend.newfriend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.dao.NewFriend;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.friend.myfriend.FriendListAct;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.http.api.FriendApi;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.pinying.AssortPinyinList;
import com.lordemex.util.AsyncCallback;

import java.util.List;

import org.xutils.x;

public class NewFriendAdapter extends BaseAdapter{

	private Context context;
	private List<NewFriend> list;
	private AssortPinyinList assort = new AssortPinyinList();

	public NewFriendAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<NewFriend> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested until setData supplies one.
		return list != null ? list.size() : 0;
	}

	@Override
	public NewFriend getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int i, View view, ViewGroup arg2) {
		Holder holder;

		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// Holder kept in the view's tag.
		if (view == null) {
			holder = new Holder();
			view = LayoutInflater.from(context).inflate(R.layout.item_new_friend, null);

			holder.avatar = (ImageView) view.findViewById(R.id.item_new_friend_avatar);
			holder.mNameTv = (TextView) view.findViewById(R.id.item_new_friend_name_tv);
			holder.mDescTv = (TextView) view.findViewById(R.id.item_new_friend_desc_tv);
			holder.btn = (Button) view.findViewById(R.id.item_new_friend_btn);

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		holder.mNameTv.setText(getItem(i).getAuthorName());
		holder.mDescTv.setText(getItem(i).getAuthorDesc());

		x.image().bind(holder.avatar, getItem(i).getAuthorAvatar(), ImageUtils.getImageOptions(2));

		// Statuses 0 and 1 show an enabled add button, while 2 (already added) and 3 (the user's
		// own entry) disable it with their own label.
		switch (getItem(i).getStatus()) {
			case 0:
			case 1:
				holder.btn.setVisibility(View.VISIBLE);
				holder.btn.setText("添加");
				holder.btn.setEnabled(true);
				break;
			case 2:
				holder.btn.setText("已添加");
				holder.btn.setEnabled(false);
				break;
			case 3:
				holder.btn.setText("本人");
				holder.btn.setEnabled(false);
				break;
		}

		holder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestAddFriend(i);
			}
		});

		return view;
	}

	private void requestAddFriend(final int i) {
		// The callback reads the entry by position when the reply arrives, so it changes whichever
		// item sits at index i at that moment.
		FriendApi.getInstance().followFriend(getItem(i).getAuthorId(), new AsyncCallback() {
			@Override
			public void onSuccess(Object result) {
				Account account = (Account) result;
				UIUtils.toastShort("添加成功");
				NewFriend newFriend = getItem(i);
				newFriend.setStatus(2);
				newFriend.setAuthorAvatar(account.avatar);

				// The nickname is preferred over the mobile number; if both are empty, the
				// previous name is kept.
				if (BaseActivity.isNotNull(account.nick_name)){
					newFriend.setAuthorName(account.nick_name);
				} else if (BaseActivity.isNotNull(account.mobile)){
					newFriend.setAuthorName(account.mobile);
				}

				// 更新数据库
				NewFriendAct.updateNewFriendDB(account, 2, 1);
				// 添加好友数据库
				FriendListAct.updateFriendDB(account);

				// The context passed to the constructor must be a NewFriendAct, or the cast on the
				// next line throws.
				notifyDataSetChanged();
				((NewFriendAct)context).setResult(17);
			}
		});
	}

	private class Holder {
		private ImageView avatar;
		private TextView mNameTv;
		private TextView mDescTv;
		private Button btn;
	}
}
