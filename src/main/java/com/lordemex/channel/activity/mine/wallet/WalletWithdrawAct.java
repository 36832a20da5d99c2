/*
 * Shows the wallet's withdrawable, in-settlement and already-withdrawn amounts, and routes taps to
 * the withdrawal, settlement and withdrawal-record screens. initData calls requestAccountMoney,
 * whose callback fills the three amount views and stores the AccountMoney in money. The settlement
 * and record entries do nothing until that field is set, because they pass its amounts on as
 * extras. WithdrawAct is opened with startActivityForResult, and a RESULT_OK coming back reloads
 * the amounts and reports RESULT_OK to this screen's own caller. A bank-card list can be loaded
 * into the ListView below the header through requestBankList, initAdapter and BankAdapter, which
 * all share the bankCards field.
 */
package com.lordemex.channel.activity.mine.wallet;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.bean.entity.AccountMoney;
import com.lordemex.channel.bean.entity.BankCard;
import com.lordemex.channel.http.api.PriceApi;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.util.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class WalletWithdrawAct extends BaseActivity {
    /**
     * Last AccountMoney from requestAccountMoney. It is null until the first successful reply, and
     * onClick checks it before passing amounts on.
     */
    private AccountMoney money;
    /**
     * Bank cards that BankAdapter reads on every call. requestBankList replaces this reference
     * rather than its contents, and the adapter still sees the new list because it looks the field
     * up each time.
     */
    private List<BankCard> bankCards = new ArrayList<>();
    private BankAdapter bankAdapter;
    private ListView listView;

    private TextView balanceMoneyTv;
    private TextView freezeMoneyTv;
    private TextView incomeTv;
    private TextView settleAccountsTv;
    private TextView closeAccountsTv;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_wallet);
        listView= (ListView) findViewById(R.id.act_wallet_list_view);
        // On older Android versions headers must be added before setAdapter. So the header goes in
        // first, and the list starts with a null adapter until initAdapter installs BankAdapter.
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_wallet_header, null);
        listView.addHeaderView(headerView);
        listView.setAdapter(null);

        balanceMoneyTv= (TextView) findViewById(R.id.view_wallet_balance_money_tv);
        freezeMoneyTv= (TextView) findViewById(R.id.view_wallet_freeze_money_tv);
        incomeTv= (TextView) findViewById(R.id.view_wallet_income_money_tv);
        settleAccountsTv= (TextView) findViewById(R.id.settle_accounts_money_tv);
        closeAccountsTv= (TextView) findViewById(R.id.close_accounts_item_money_tv);

        // balanceMoneyTv has no case of its own in onClick, so its taps reach only super.onClick.
        balanceMoneyTv.setOnClickListener(this);
        findViewById(R.id.view_wallet_withdraw_item).setOnClickListener(this);
        findViewById(R.id.view_wallet_settle_accounts_item).setOnClickListener(this);
        findViewById(R.id.view_wallet_close_accounts_item).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        requestAccountMoney();
    }
    /*
    请求余额数据
     */
    private void requestAccountMoney() {
        // Reloads the three amounts and overwrites money. After a withdrawal this updates both the
        // views and the extras later passed to SettlementAct and WithdrawListAct. The callback
        // overrides only onSuccess, so nothing here changes when the request fails.
        PriceApi.canWithdraw(0, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                money= (AccountMoney) obj;
                if(money!=null){
                    balanceMoneyTv.setText(money.moneyCanWithdrawals);
                    settleAccountsTv.setText(money.moneyInSettlement);
                    closeAccountsTv.setText(money.moneyHasWithdrawals);
                }
            }
        });
    }
    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("可提现");
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.view_wallet_withdraw_item:
                // Request code 2 is not checked in onActivityResult; any RESULT_OK return triggers
                // the reload.
                startActivityForResult(new Intent(this, WithdrawAct.class),2);
                break;
            case R.id.view_wallet_settle_accounts_item:
                //结算明细
                if (money!=null){
                    Intent intent = new Intent(this, SettlementAct.class);
                    intent.putExtra("SETTLEMENT_TOTAL",money.moneyInSettlement);
                    startActivity(intent);
                }
                break;
            case R.id.view_wallet_close_accounts_item:
                //提现记录
                if (money!=null){
                    Intent intent = new Intent(this, WithdrawListAct.class);
                    // Same string as WithdrawListAct.WITHDEAW_TOTAL, which that screen shows as
                    // its total.
                    intent.putExtra("WITHDEAW_TOTAL",money.moneyHasWithdrawals);
                    startActivity(intent);
                }
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // WithdrawAct sets RESULT_OK only after its cash request succeeds. Passing it on with
        // setResult lets the screen that opened this wallet also learn that a withdrawal happened.
        if(resultCode==RESULT_OK){
            requestAccountMoney();
            setResult(RESULT_OK);
        }
    }

    private void requestBankList() {
        PriceApi.bankCard(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                bankCards= (List<BankCard>) obj;
                initAdapter();
            }
        });
    }
    /**
     * Creates and attaches BankAdapter on the first call. Later calls only notify it, since the
     * adapter already reads the current bankCards.
     */
    private void initAdapter(){
        if(bankAdapter==null){
            bankAdapter=new BankAdapter();
            listView.setAdapter(bankAdapter);
        }else{
            bankAdapter.notifyDataSetChanged();
        }
    }

    class BankAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return bankCards.size();
        }
        @Override
        public BankCard getItem(int position) {
            return bankCards.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder bankViews;
            // View holder pattern: the row's views are looked up once, when the row is inflated,
            // and cached in its tag, so recycled rows skip findViewById.
            if(convertView==null){
                convertView= LayoutInflater.from(WalletWithdrawAct.this).inflate(R.layout.item_bank_view,null);
                bankViews=new ViewHolder();
                bankViews.bankIconIv= (ImageView) convertView.findViewById(R.id.item_bank_view_icon_iv);
                bankViews.bankNameTv= (TextView) convertView.findViewById(R.id.item_bank_view_name_tv);
                bankViews.bankTypeTv= (TextView) convertView.findViewById(R.id.item_bank_view_type_tv);
                bankViews.bankNumTv= (TextView) convertView.findViewById(R.id.item_bank_view_num_tv);
                bankViews.bgImg= (ImageView) convertView.findViewById(R.id.item_bank_view_bg_iv);
                convertView.setTag(bankViews);
            }else{
                bankViews= (ViewHolder) convertView.getTag();
            }
            bankViews.bankNumTv.setText(getItem(i).card_num);
            bankViews.bankNameTv.setText(getItem(i).bank_name);
            bankViews.bankTypeTv.setText(getItem(i).card_type);
            // The logo and background images are loaded asynchronously through xUtils, using
            // option sets from ImageUtils.
            x.image().bind(bankViews.bankIconIv, getItem(i).bank_logo, ImageUtils.getImageOptions(-1));
            x.image().bind(bankViews.bgImg,getItem(i).back_image, ImageUtils.getImageOptions(8));
            return convertView;
        }
        class ViewHolder {
            public ImageView bankIconIv;
            public TextView bankNameTv;
            public TextView bankTypeTv;
            public TextView bankNumTv;
            public ImageView bgImg;
        }
    }
}
