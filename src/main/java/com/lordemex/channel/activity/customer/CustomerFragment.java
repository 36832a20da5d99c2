/*
 * Shows customer counts in five labelled rows and opens the add, import, per-category and
 * full-list screens. Views are wired in onCreateView, and the first count request goes out once
 * the activity exists. Every later refresh comes from a pull-down gesture or from a child screen
 * returning RESULT_OK. Each count response replaces customerFollow, which is then handed to the
 * category screens, and writes its numbers through one shared StringBuilder. onDestroy nulls that
 * builder, and the response handler checks it before touching any view.
 */
package com.lordemex.channel.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseFragment;
import com.lordemex.channel.activity.friend.newfriend.PhoneContactsAct;
import com.lordemex.channel.bean.entity.CustomerFollow;
import com.lordemex.channel.http.api.CustomerApi;
import com.lordemex.util.AsyncCallback;

/**
 * 功能：我的客户
 */
public class CustomerFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {
    private final String TAG = "[CustomerFragment]";
    private View baseView;
    private PullToRefreshScrollView scrollView;
    private TextView itemNumTv01;
    private TextView itemNumTv02;
    private TextView itemNumTv03;
    private TextView itemNumTv04;
    private TextView itemNumTv05;
    /**
     * Reused for every count label: each label is built and then the builder is cleared. Null
     * marks the fragment as destroyed.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * Starts as an empty object, so the category rows can be opened before the first response
     * arrives; it is replaced on each successful count.
     */
    private CustomerFollow customerFollow = new CustomerFollow();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        baseView = inflater.inflate(R.layout.fragment_customer, container,false);
        initView();
        return baseView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first count is requested here, after initView has looked up every label the response
        // writes to.
        initData();
    }

    private void initView() {
        baseView.findViewById(R.id.fragment_customer_add_tv).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_customer_input_tv).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_customer_list_item_layout).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_customer_list_item_layout_01).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_customer_list_item_layout_02).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_customer_list_item_layout_03).setOnClickListener(this);
        baseView.findViewById(R.id.fragment_customer_list_item_layout_04).setOnClickListener(this);

        itemNumTv01 = (TextView) baseView.findViewById(R.id.fragment_customer_item_num_01);
        itemNumTv02 = (TextView) baseView.findViewById(R.id.fragment_customer_item_num_02);
        itemNumTv03 = (TextView) baseView.findViewById(R.id.fragment_customer_item_num_03);
        itemNumTv04 = (TextView) baseView.findViewById(R.id.fragment_customer_item_num_04);
        itemNumTv05 = (TextView) baseView.findViewById(R.id.fragment_customer_item_num_05);

        scrollView = (PullToRefreshScrollView) baseView.findViewById(R.id.fragment_customer_sv);
        // Only the pull-down gesture is enabled, so refreshes arrive through onPullDownToRefresh.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(this);
    }

    public void initData() {
        requestCustomerCount();
    }

    @Override
    public void onClick(View v) {
        // Ids not listed below fall through the switch untouched.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fragment_customer_add_tv:
                // Every screen is opened for a result. onActivityResult ignores the request code
                // and only checks for RESULT_OK, so these codes play no part in the refresh.
                startActivityForResult(new Intent(getActivity(),AddOrEditCustomerAct.class).putExtra("EXTRA_IS_TYPE",1),3);
                break;
            case R.id.fragment_customer_input_tv:
                startActivityForResult(new Intent(getActivity(),PhoneContactsAct.class).putExtra("is_chose_type",false),1);
                break;
            case R.id.fragment_customer_list_item_layout_01:
                // Rows 01 to 04 open the same screen with the latest counts and a type of 1 to 4
                // matching the row.
                startActivityForResult(new Intent(getActivity(),TodoAct.class).putExtra("EXTRA_CUSTOMER_FOLLOW",customerFollow).putExtra("EXTRA_CUSTOMER_TYPE",1),6);
                break;
            case R.id.fragment_customer_list_item_layout_02:
                startActivityForResult(new Intent(getActivity(),TodoAct.class).putExtra("EXTRA_CUSTOMER_FOLLOW",customerFollow).putExtra("EXTRA_CUSTOMER_TYPE",2),7);
                break;
            case R.id.fragment_customer_list_item_layout_03:
                startActivityForResult(new Intent(getActivity(),TodoAct.class).putExtra("EXTRA_CUSTOMER_FOLLOW",customerFollow).putExtra("EXTRA_CUSTOMER_TYPE",3),8);
                break;
            case R.id.fragment_customer_list_item_layout_04:
                startActivityForResult(new Intent(getActivity(),TodoAct.class).putExtra("EXTRA_CUSTOMER_FOLLOW",customerFollow).putExtra("EXTRA_CUSTOMER_TYPE",4),9);
                break;
            case R.id.fragment_customer_list_item_layout:
                startActivityForResult(new Intent(getActivity(),CustomerAllAct.class),5);
                break;
        }
    }

    public void requestCustomerCount() {
        CustomerApi.count(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // onDestroy sets sb to null, so a response arriving later returns before writing
                // into the destroyed views.
                if (sb == null) return; // the screen is gone
                // Stops the pull-to-refresh spinner whether the refresh came from a pull or from
                // code.
                scrollView.onRefreshComplete();
                customerFollow = (CustomerFollow) obj;
                // For example, a wait_count of 5 gives the text "(5)". setLength(0) after each
                // label empties the builder so the next count does not follow the previous one.
                itemNumTv01.setText(sb.append("(").append(customerFollow.wait_count).append(")").toString());
                sb.setLength(0);
                itemNumTv02.setText(sb.append("(").append(customerFollow.nearest_count).append(")").toString());
                sb.setLength(0);
                itemNumTv03.setText(sb.append("(").append(customerFollow.attention_count).append(")").toString());
                sb.setLength(0);
                itemNumTv04.setText(sb.append("(").append(customerFollow.policy_count).append(")").toString());
                sb.setLength(0);
                itemNumTv05.setText(sb.append("(").append(customerFollow.all_count).append(")").toString());
                sb.setLength(0);
            }
            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // On failure only the spinner stops; the labels keep their last values.
                scrollView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen that reports RESULT_OK, whatever its request code, triggers a fresh
        // count.
        if (resultCode == getActivity().RESULT_OK) {
            requestCustomerCount();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(sb != null){
            sb.setLength(0);
            sb = null;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        requestCustomerCount();
    }

    /**
     * Left empty; with PULL_FROM_START set, this gesture is not offered.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }
}
