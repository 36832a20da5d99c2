/*
 * Lists the user's own goods for one order type in a pull-to-refresh list that pages with a
 * cursor. initData reads order_type from the intent, sets the title and makes the first request.
 * Pull-down resets the paging state and pull-up advances it, and both go through
 * requestMyGoodsList. The response callback either replaces or extends goodsList, depending on
 * isRefresh, and initAdapter passes the list and type to MyGoodsAdapter.
 */
package com.lordemex.channel.activity.mall.goods;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.http.api.MarketApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的货架
 */
public class MyGoodsAct extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2 {
    private int type;//1.卖  其他.买
    private MyGoodsAdapter adapter;
    private PullToRefreshListView listView;
    private TextView defaultTv;
    private List<Goods> goodsList = new ArrayList<>();
    /**
     * isRefresh, page and lastId are shared paging state: the pull handlers set them before a
     * request, and its callback reads them.
     */
    private boolean isRefresh = true;
    private int page = 1;
    private String lastId = "0";

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_my_goods);
        listView = (PullToRefreshListView) findViewById(R.id.act_my_goods_listview);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        defaultTv = (TextView) findViewById(R.id.act_my_goods_default_tv);
    }

    @Override
    protected void initData() {
        super.initData();
        // Without an order_type extra, no title is set and no request is made, so the list stays
        // empty.
        if(getIntent().hasExtra("order_type")){
            type = (int) getIntent().getExtras().get("order_type");
            if(type==1){
                setTitleContent("我的货架-卖");
            }else{
                setTitleContent("我的货架-买");
            }
            UIUtils.showLoadingDialog(this);
            requestMyGoodsList();
        }
    }

    private void initAdapter(){
        if(adapter==null){
            adapter = new MyGoodsAdapter(this);
            listView.setAdapter(adapter);
        }
        // Called after every change. The list and type are passed again each time, so the adapter
        // gets the list reference currently held here.
        adapter.setList(goodsList);
        adapter.setGoodsType(type);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        int position = i- listView.getRefreshableView().getHeaderViewsCount();
        // The header count is subtracted first, so taps on header rows give a negative position
        // and are dropped.
        if (adapter.getList().size() == 0 || position < 0) {
            return;
        }
        startActivity(new Intent(this, GoodsAct.class).putExtra("goods",(Serializable) adapter.getList().get(position)));
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        isRefresh = true;
        page = 1;
        // Cursor "0" and page 1 match the fields' starting values, so a pull-down repeats the
        // first request.
        lastId = "0";
        requestMyGoodsList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        isRefresh = false;
        page ++;
        // The id of the last loaded item is the paging cursor. With no items loaded, no request is
        // sent: the pull ends and page goes back.
        if(goodsList.size()>0) {
            lastId = goodsList.get(goodsList.size()-1).id;
            requestMyGoodsList();
        } else {
            page--;
            listView.onRefreshComplete();
        }
    }

    /**
     * 我的货架列表
     */
    private void requestMyGoodsList(){
        MarketApi.myGoods(lastId,type, new AsyncCallback() {
            @Override
            public void onSuccess(Object object) {
                listView.onRefreshComplete();
                List<Goods> goods = (List<Goods>) object;
                UIUtils.dismissLoadingDialog();
                // A non-empty page replaces the list on pull-down and is appended on pull-up. For
                // example, 10 loaded items plus 10 more give 20 rows.
                if (goods.size() > 0) {
                    defaultTv.setVisibility(View.GONE);
                    if (isRefresh) {
                        if (goodsList != null) {
                            // The old list object is emptied before the field is reassigned, so an
                            // adapter still holding it sees no rows.
                            goodsList.clear();
                        }
                        goodsList = goods;
                    } else {
                        goodsList.addAll(goods);
                    }
                    initAdapter();
                } else if (page == 1) {
                    if (goodsList != null) {
                        goodsList.clear();
                    }
                    goodsList = goods;
                    initAdapter();
                    defaultTv.setVisibility(View.VISIBLE);
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    UIUtils.toastShort("无更多数据");
                    page--;
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                listView.onRefreshComplete();
            }
        });
    }
}
