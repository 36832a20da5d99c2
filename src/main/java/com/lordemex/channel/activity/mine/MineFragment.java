/*
 * Builds the user's "me" tab: a title with avatar and nickname, four wallet figures and a set of
 * entries to other screens. onCreateView inflates the layout and wires clicks; onActivityCreated
 * then sets up the title, loads data and registers a broadcast receiver, each of which needs
 * baseView. The wallet figures come from requestAccountMoney, which runs on every resume, from
 * initData, when a returning screen sets RESULT_OK, from updateWallet and on the user_my_list
 * broadcast. Clicks on the entries open login instead when nobody is signed in. The receiver
 * registered here is unregistered in onDestroy.
 */
package com.lordemex.channel.activity.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseFragment;
import com.lordemex.channel.activity.base.BaseTitle;
import com.lordemex.channel.activity.friend.newfriend.MyQrCodeAct;
import com.lordemex.channel.activity.mine.collect.CollectAct;
import com.lordemex.channel.activity.mine.insorder.InsuranceListAct;
import com.lordemex.channel.activity.mine.set.SettingAct;
import com.lordemex.channel.activity.mine.statistics.CountAct;
import com.lordemex.channel.activity.mine.wallet.PieceNumberAct;
import com.lordemex.channel.activity.mine.wallet.PopularizeIncomeAct;
import com.lordemex.channel.activity.mine.wallet.WalletMonthBalanceAct;
import com.lordemex.channel.activity.mine.wallet.WalletWithdrawAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.AccountMoney;
import com.lordemex.channel.http.api.PriceApi;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.util.AsyncCallback;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 我
 */

public class MineFragment extends BaseFragment {
    /**
     * Root view inflated in onCreateView; every view lookup in this class goes through it.
     */
    private View baseView;
    private TextView balanceMoneyTv;
    private TextView withdrawMoneyTv;
    private TextView settlementMoneyTv;
    private TextView grandTotalMoneyTv;
    /**
     * Last amounts returned by the server; overwritten on each successful request.
     */
    private AccountMoney money;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, and initView runs before the view is returned, so
        // all click targets are wired each time the view is created.
        baseView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mine, null);
        initView();
        return baseView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitle();
        initData();
        registerReceive();
    }

    private void initView() {
        balanceMoneyTv = (TextView) baseView.findViewById(R.id.fragment_mine_wallet_balance_tv);
        // This fragment is the listener for each item; onClick tells them apart by view id.
        baseView.findViewById(R.id.fragment_mine_wallet_balance_item).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_mine_user_qr_coder_iv).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_mine_grand_total_item).setOnClickListener(this);//总推广金额

        baseView.findViewById(R.id.fragment_mine_delivery_item).setOnClickListener(this);//提现
        baseView.findViewById(R.id.fragment_mine_market_receive_item).setOnClickListener(this);
        withdrawMoneyTv = (TextView) baseView.findViewById(R.id.fragment_mine_wallet_withdraw_money_tv);
        // The view with the freeze-money id shows total_number, which is set in
        // requestAccountMoney.
        settlementMoneyTv = (TextView) baseView.findViewById(R.id.fragment_mine_wallet_freeze_money_tv);
        grandTotalMoneyTv = (TextView) baseView.findViewById(R.id.fragment_mine_wallet_total_money_tv);

        baseView.findViewById(R.id.fragment_mine_member_statistics_item).setOnClickListener(this);//本月统计
        baseView.findViewById(R.id.fragment_mine_market_statistics_item).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_mine_ranking_list_item).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_mine_order_manage_item).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_mine_client_manage_item).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_mine_collect_item).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_mine_common_query_item).setOnClickListener(this);//常用查询
    }

    /**
     * Logged in: requests fresh amounts and shows or hides the withdraw entry from the user's
     * is_show_withdraw flag. Logged out: every amount shows 0.00 and the withdraw entry keeps its
     * current visibility.
     */
    public void initData() {
        if (App.getsInstance().isLogin()) {
            requestAccountMoney();
            // Only the value 1 shows the entry; any other value, not just 0, hides it.
            if (App.getsInstance().getUser_2().is_show_withdraw == 1) {
                baseView.findViewById(R.id.fragment_mine_delivery_item).setVisibility(View.VISIBLE);//是否显示提现 1显示 0隐藏
            } else {
                baseView.findViewById(R.id.fragment_mine_delivery_item).setVisibility(View.GONE);
            }
        } else {
            balanceMoneyTv.setText("0.00");
            withdrawMoneyTv.setText("0.00");
            settlementMoneyTv.setText("0.00");
            grandTotalMoneyTv.setText("0.00");
        }
    }


    /**
     * Sets up the title bar: a settings button on the right, and on the left the avatar and
     * nickname when logged in. The left area opens MyMessageAct whether or not anyone is logged
     * in.
     */
    public void initTitle() {
        final BaseTitle baseTitle = (BaseTitle) baseView.findViewById(R.id.mine_title);
        // Alpha 0x01 over black makes the bar almost fully transparent.
        baseTitle.setTitleBgColor(Color.parseColor("#01000000"));
        baseTitle.getRightImage().setImageResource(R.mipmap.ic_me_list_setting);
        baseTitle.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingAct.class));
            }
        });
        if(App.getsInstance().isLogin()){
            // The avatar is forced to 30 dp square, and a 15 dp corner radius, half its side,
            // crops it to a circle. The default avatar shows while loading and on failure.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    SizeUtils.dip2px(30), SizeUtils.dip2px(30));
            baseTitle.getLeftImage().setLayoutParams(layoutParams);
            ImageOptions imageOptions = new ImageOptions
                    .Builder()
                    .setRadius(SizeUtils.dip2px(15))
                    .setCrop(true)
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .setSize(SizeUtils.dip2px(30), SizeUtils.dip2px(30))
                    .setFailureDrawableId(R.mipmap.ic_default_avatar)
                    .setLoadingDrawableId(R.mipmap.ic_default_avatar).build();
        String ava =    App.getsInstance().getUser_2().avatar;
        // An empty or null avatar falls back to a fixed default image address.
        if(!TextUtils.isEmpty(ava)){
            x.image().bind(baseTitle.getLeftImage(), App.getsInstance().getUser_2().avatar, imageOptions);
        }else {
            x.image().bind(baseTitle.getLeftImage(), "http://static.example/avatar.png", imageOptions);
        }
            baseTitle.getLeftText().setText(App.getsInstance().getUser_2().nick_name);
            baseTitle.getLeftText().setTextColor(Color.parseColor("#FFFFFF"));
        }
        baseTitle.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    startActivity(new Intent(getActivity(), MyMessageAct.class));
             }
        });
    }


    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The base class handling runs first; then, with no login, any click opens login instead
        // of its screen.
        super.onClick(v);
        if (!App.getsInstance().isLogin()) {
            App.getsInstance().goLogin();
        } else {
            switch (v.getId()) {
                case R.id.fragment_mine_delivery_item://提现
                    // Only the withdraw screen is started for a result, with request code 1;
                    // onActivityResult uses the result code it returns to refresh.
                    startActivityForResult(new Intent(getActivity(), WalletWithdrawAct.class), 1);
                    break;
                case R.id.fragment_mine_market_receive_item:
                    startActivity(new Intent(getActivity(), PieceNumberAct.class));
                    break;
                case R.id.fragment_mine_wallet_balance_item://时间范围余额列表
                    startActivity(new Intent(getActivity(), WalletMonthBalanceAct.class));
                    break;
                case R.id.fragment_mine_grand_total_item: //总推广金额
                    startActivity(new Intent(getActivity(), PopularizeIncomeAct.class));
                    break;

                case R.id.fragment_mine_user_qr_coder_iv: //用户二维码
                    startActivity(new Intent(getActivity(), MyQrCodeAct.class));
                    break;
                case R.id.fragment_mine_member_statistics_item: //本月统计
                    startActivity(new Intent(getActivity(), MemberStatisticsAct.class));
                    break;
                case R.id.fragment_mine_market_statistics_item: //市场统计
                    startActivity(new Intent(getActivity(), CountAct.class));
                    break;
                case R.id.fragment_mine_ranking_list_item: //排行榜
                    startActivity(new Intent(getActivity(), RankingListAct.class));
                    break;
                case R.id.fragment_mine_order_manage_item: //订单管理
                    startActivity(new Intent(getActivity(), InsuranceListAct.class));
                    break;
                case R.id.fragment_mine_client_manage_item: //客户管理
                    startActivity(new Intent(getActivity(), CustomerManageListAct.class));
                    break;
                case R.id.fragment_mine_collect_item: //我的收藏
                    startActivity(new Intent(getActivity(), CollectAct.class));
                    break;
                case R.id.fragment_mine_common_query_item: //常用查询
                    startActivity(new Intent(getActivity(), MySupportct.class));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The request code is not checked, so any returning screen counts. Result code 1 reruns
     * initData, which reloads amounts when logged in; RESULT_OK, which is -1, reloads only the
     * amounts. The two codes differ, so at most one branch runs per result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            //修改数据
            initData();
        }
        if (resultCode == Activity.RESULT_OK) {
            requestAccountMoney();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page start and end are paired in onResume and onPause under the same page
        // name.
        MobclickAgent.onPageStart("MineScreen");
        // Amounts reload on every resume, so values changed on other screens appear on return.
        requestAccountMoney();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MineScreen");
    }

    private BroadcastReceiver receiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that registerReceive added during onActivityCreated.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Public entry that lets other classes reload the wallet figures.
     */
    public void updateWallet() {
        requestAccountMoney();
    }


    public void showMarketRed() {

    }

    public void hideMarketRed() {
        // Sends the hide_main_red action as a broadcast for any receiver listening for it.
        getActivity().sendBroadcast(new Intent().setAction("hide_main_red"));
    }

    /**
     * Fetches the account amounts and writes them into the four text views: account to
     * withdrawable, total_spread to grand total, total_number to the freeze view and total_premium
     * to the balance view. No failure handler is overridden, so on failure the views keep their
     * previous text.
     */
    private void requestAccountMoney() {
        PriceApi.moneyDetail(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                money = (AccountMoney) obj;
                withdrawMoneyTv.setText(money.account);
                grandTotalMoneyTv.setText(money.total_spread);
                settlementMoneyTv.setText(money.total_number);
                balanceMoneyTv.setText(money.total_premium);
            }
        });
    }

    /**
     * 注册广播
     */
    private void registerReceive() {
        // The receiver object is built once and reused if this runs again.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    switch (intent.getAction()) {
                        case "user_my_list":
                            requestAccountMoney();
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        // Only the user_my_list action is listened for, and each such broadcast reloads the
        // amounts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("user_my_list");
        // Registration is skipped when the fragment is not attached to an activity.
        if (getActivity() != null) {
            getActivity().registerReceiver(receiver, intentFilter);
        }
    }
}
