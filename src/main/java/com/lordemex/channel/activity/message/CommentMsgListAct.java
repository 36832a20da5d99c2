package com.lordemex.channel.activity.message;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.mall.goods.GoodsAct;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.bean.entity.Msg;
import com.lordemex.channel.http.api.MessageApi;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.channel.utils.TimeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.DefaultView;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class CommentMsgListAct extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    private PullToRefreshListView listView;
    private MAdapter listAdapter;
    private DefaultView defaultView;

    private boolean isRefresh = false;
    private int currPage = 1;
    private List<Msg> msgList = new ArrayList<Msg>();

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_system_msg_lsit);

        listView = (PullToRefreshListView) findViewById(R.id.list_view);

        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        defaultView = (DefaultView) findViewById(R.id.default_view);
        defaultView.showView(DefaultView.DEFAULT_NULL_MSG);
        // The layout is shared with the team feed; this screen has no send box.
        findViewById(R.id.team_msg_send_layout).setVisibility(View.GONE);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("留言");
    }

    @Override
    protected void initData() {
        super.initData();

        requestMsgList();
    }

    private void requestMsgList() {
        MessageApi.commentMsgList(currPage, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                listView.onRefreshComplete();
                List<Msg> msg = (List<Msg>) obj;
                UIUtils.dismissLoadingDialog();
                if (msg.size() > 0) {
                    defaultView.setVisibility(View.GONE);
                    if (isRefresh) {
                        if (msgList != null)
                            msgList.clear();
                        msgList = msg;
                    } else
                        msgList.addAll(msg);

                    adapterData();
                } else if (currPage == 1) {
                    defaultView.setVisibility(View.VISIBLE);
                    if (msgList != null)
                        msgList.clear();
                    msgList = msg;
                    adapterData();
                } else {
                    UIUtils.toastShort("无更多数据");
                    currPage--;
                }
            }
        });
    }

    private void adapterData() {
        if (listAdapter == null) {
            listAdapter = new MAdapter();
            listView.setAdapter(listAdapter);
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    private void readMsg(String msg_id, final int position) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        position = position - listView.getRefreshableView().getHeaderViewsCount();
        if (position < msgList.size()) {
            Goods goods = new Goods();
            goods.id = msgList.get(position).rel_id;
            startActivity(new Intent(this, GoodsAct.class).putExtra("goods", goods));
            readMsg(msgList.get(position).msg_id, position);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        currPage = 1;
        requestMsgList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        currPage++;
        requestMsgList();
    }

    class MAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return msgList.size();
        }

        @Override
        public Msg getItem(int position) {
            return msgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(CommentMsgListAct.this).inflate(R.layout.item_im_list_view, null);
                viewHolder = new ViewHolder();
                viewHolder.headView = (ImageView) convertView.findViewById(R.id.item_im_list_icon_iv);
                viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_im_list_name_tv);
                viewHolder.contextTv = (TextView) convertView.findViewById(R.id.item_im_list_content_tv);
                viewHolder.timeTv = (TextView) convertView.findViewById(R.id.item_im_list_time_tv);
                viewHolder.redIv = (ImageView) convertView.findViewById(R.id.item_im_list_red_iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Msg msg = getItem(position);
            viewHolder.contextTv.setText(msg.text);
            viewHolder.timeTv.setText(TimeUtils.getInterval(Long.valueOf(msg.create_at)));
            viewHolder.nameTv.setText(msg.name);

            x.image().bind(viewHolder.headView, msg.avatar, ImageUtils.getImageOptions(2));
            if(msg.is_read == 1){
                viewHolder.redIv.setVisibility(View.GONE);
            }else{
                viewHolder.redIv.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView headView;
            TextView nameTv;
            TextView contextTv;
            TextView timeTv;
            ImageView redIv;
        }

    }
}
