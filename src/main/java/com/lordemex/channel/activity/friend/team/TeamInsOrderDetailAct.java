/*
 * Shows one insurance order of a team member. The caller passes a TeamIns.TeamInsOrder under
 * EXTRA_INS_ORDER and the member's mid under EXTRA_MID. initData fetches a TeamInsItem for that
 * order_id and mid. The callback shows the first earn entry's content as the amount, uses the
 * first list entry's content as the title and attaches the inner ItemInsAdapter. The adapter reads
 * teamInsItem directly, so it is attached only after the response has set that field. Without
 * EXTRA_INS_ORDER nothing is requested and the list stays empty.
 */
package com.lordemex.channel.activity.friend.team;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.bean.entity.TeamIns;
import com.lordemex.channel.bean.entity.TeamInsItem;
import com.lordemex.channel.http.api.FriendApi;
import com.lordemex.util.AsyncCallback;

public class TeamInsOrderDetailAct extends BaseActivity {

    public static final String EXTRA_INS_ORDER = "EXTRA_INS_ORDER";
    public static final String EXTRA_MID = "EXTRA_MID";

    private TeamInsItem teamInsItem;
    private TeamIns.TeamInsOrder teamInsOrder;
    private String mid;

    private ItemInsAdapter adapter;

    private ListView itemList;
    private TextView orderMoneyTv;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_team_ins_order_detail);
        orderMoneyTv = (TextView) findViewById(R.id.act_team_ins_order_money);
        itemList = (ListView) findViewById(R.id.act_item_ins_item_lv);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
    }

    @Override
    protected void initData() {
        super.initData();
        // Both the order and the mid are read only when the order extra is present.
        if (getIntent().hasExtra(EXTRA_INS_ORDER)) {
            teamInsOrder = (TeamIns.TeamInsOrder) getIntent().getExtras().get(EXTRA_INS_ORDER);
            mid = getIntent().getExtras().getString(EXTRA_MID);
            // Created here but attached only in the callback, because getCount dereferences
            // teamInsItem, which is still null at this point.
            adapter = new ItemInsAdapter();
            requestOrder();
        }
    }

    /**
     * 获取团队成员保单详情
     */
    private void requestOrder() {
        FriendApi.teamOrderDetail(teamInsOrder.order_id, mid, new AsyncCallback() {
            @Override
            public void onSuccess(Object response) {
                teamInsItem = (TeamInsItem) response;
                orderMoneyTv.setText(teamInsItem.earn.get(0).content);
                if (teamInsItem.list.size() > 0) {
                    // The title is set only when at least one item exists; otherwise the title bar
                    // keeps what initTitle left.
                    setTitleContent(teamInsItem.list.get(0).content);
                }
                // Attaching the adapter now makes the list read the freshly stored
                // teamInsItem.list.
                itemList.setAdapter(adapter);
            }
        });
    }

    /**
     * Each row is one title/content pair from teamInsItem.list, read live from the activity field.
     */
    class ItemInsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return teamInsItem.list.size();
        }

        @Override
        public TeamInsItem.ItemInfo getItem(int position) {
            return teamInsItem.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Child views are looked up once per new row and cached in the tag for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(TeamInsOrderDetailAct.this).inflate(R.layout.item_team_ins_item_view, null);
                viewHolder = new ViewHolder();
                viewHolder.titleTv = (TextView) convertView.findViewById(R.id.item_name);
                viewHolder.contentTv = (TextView) convertView.findViewById(R.id.item_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.titleTv.setText(getItem(position).title);
            viewHolder.contentTv.setText(getItem(position).content);

            return convertView;
        }

        class ViewHolder {
            public TextView titleTv;
            public TextView contentTv;
        }
    }

}
