/*
 * Shows a shop screen: a header above a pull-to-refresh list of goods. The header holds the
 * current user's company, position, location and avatar, plus an auth badge. initData starts three
 * requests and fills the header from the cached Account. When the goods request succeeds,
 * initAdapter creates a GoodsShopAdapter on the first result and reuses it afterwards. Taps on
 * list rows are shifted past the header views to a goods index and open GoodsAct with that Goods
 * item.
 */
package com.lordemex.channel.activity.mall.goods;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.bean.entity.Auth;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.http.api.MarketApi;
import com.lordemex.channel.http.api.UserApi;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.util.AsyncCallback;

import java.util.List;

import org.xutils.x;

/**
 * 店铺
 */
public class GoodsShopAct extends BaseActivity implements AdapterView.OnItemClickListener {
    private PullToRefreshListView listView;
    private GoodsShopAdapter adapter;
    private List<Goods> goodsList;
    private LinearLayout mAuthLayout;
    private TextView mRankTv, mClientTv, mMoneyTv, mAddressTv, mSubCompany, mPositionTv;
    private ImageView avatar;

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("店铺");
        registerTitleBack();
        registerTitleRightImg(R.mipmap.ic_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_shop);
        listView = (PullToRefreshListView) findViewById(R.id.act_shop_listview);
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_shop_header, null);
        // The header is added to the inner list and counts as a row, so click positions are
        // shifted in onItemClick.
        listView.getRefreshableView().addHeaderView(headerView);
        listView.setAdapter(null);
        listView.setOnItemClickListener(this);
        mMoneyTv = (TextView) headerView.findViewById(R.id.view_shop_money_tv);
        mClientTv = (TextView) headerView.findViewById(R.id.view_shop_client_tv);
        mRankTv = (TextView) headerView.findViewById(R.id.view_shop_rank_tv);
        mSubCompany = (TextView) headerView.findViewById(R.id.view_shop_subcompany_tv);
        mAddressTv = (TextView) headerView.findViewById(R.id.view_shop_address_tv);
        mPositionTv = (TextView) headerView.findViewById(R.id.view_shop_position_tv);
        avatar = (ImageView) headerView.findViewById(R.id.view_shop_avatar);
        mAuthLayout = (LinearLayout) headerView.findViewById(R.id.view_shop_auth_layout);
    }

    @Override
    protected void initData() {
        super.initData();
        requestMyPublishGoods();
        requestShopDetails();
        requestAuth();
        Account account = App.getsInstance().getUser_2();
        mSubCompany.setText(account.company);
        mPositionTv.setText(account.member_position);
        // City and county are joined with no separator.
        mAddressTv.setText(account.city + account.county);
        x.image().bind(avatar, account.avatar, ImageUtils.getImageOptions(2));
    }

    private void initAdapter() {
        // The adapter gets its data before setAdapter, because GoodsShopAdapter.getCount reads the
        // list size directly.
        if (adapter == null) {
            adapter = new GoodsShopAdapter(this);
            adapter.setData(goodsList);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(goodsList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // Header rows come first in the inner list, so with one header a tap at i = 1 maps to
        // goods index 0. A tap on the header gives a negative index and is ignored.
        int position = i - listView.getRefreshableView().getHeaderViewsCount();
        if (goodsList != null && goodsList.size() > position && position >= 0) {
            startActivity(new Intent(this, GoodsAct.class).putExtra("goods", goodsList.get(position)));
        }
    }

    /**
     * 获取我发表的闲置物品
     */
    private void requestMyPublishGoods() {
        MarketApi.getInstance();
        // An empty cursor and type 0 go in the same argument slots that MyGoodsAct uses for lastId
        // and type. The result replaces goodsList whole.
        MarketApi.myGoods("", 0, new AsyncCallback() {
            @Override
            public void onSuccess(Object object) {
                goodsList = (List<Goods>) object;
                initAdapter();
            }
        });
    }

    /**
     * 请求店铺详细
     */
    private void requestShopDetails() {

    }

    /**
     * 获取认证信息
     */
    private void requestAuth() {
        UserApi.authInfo(new AsyncCallback() {
            @Override
            public void onSuccess(Object object) {
                Auth auth = (Auth) object;
                // Only status 2 shows the auth layout; every other status hides it.
                if (auth.status == 2) {
                    mAuthLayout.setVisibility(View.VISIBLE);
                } else {
                    mAuthLayout.setVisibility(View.GONE);
                }
            }
        });
    }

}
