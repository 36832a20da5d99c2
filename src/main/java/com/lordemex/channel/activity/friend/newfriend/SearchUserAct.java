/*
 * Searches for users by typed text and lists the matches, and tapping a match opens that user's
 * homepage. The submit label works as a two-state button whose Integer tag records its mode: 0
 * closes the screen ("取消") and 1 runs a search ("搜索"). onTextChanged keeps the tag in step with
 * the input. A search starts from the button or from the keyboard's done, go or search action.
 * Each result list is sent through initAdapter, which creates the adapter once and then only swaps
 * its data. Focus is placed on the input, and the soft keyboard is shown after a short delay.
 */
package com.lordemex.channel.activity.friend.newfriend;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.friend.HomepageAct;
import com.lordemex.channel.activity.friend.RecommendFriendAdapter;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.http.api.FriendApi;
import com.lordemex.channel.view.ClearEditText;
import com.lordemex.util.AsyncCallback;

import java.util.List;

import org.xutils.x;

public class SearchUserAct extends BaseActivity implements BaseActivity.WTextWatcherICallback, AdapterView.OnItemClickListener, TextView.OnEditorActionListener{

    private LinearLayout searchLayout;//搜索区域Layout

    private TextView searchSubmitTv;//提交按钮  标签 0：文本：取消/ 1：搜索

    private ClearEditText searchEt;//输入内容

    private ListView mlistView;
    private RecommendFriendAdapter adapter;

    private TextView noResultTv;//无用户展示的文本框

    private InputMethodManager imm;

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("搜索好友");
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_search_user);

        searchLayout = (LinearLayout) findViewById(R.id.act_search_user_layout);
        searchSubmitTv = (TextView) findViewById(R.id.act_search_user_submit_tv);
        searchSubmitTv.setOnClickListener(this);
        // Starts in cancel mode because the input begins empty; onClick casts this tag to Integer,
        // so it must always hold an Integer.
        searchSubmitTv.setTag(0);

        searchEt = (ClearEditText) searchLayout.findViewById(R.id.act_search_user_et);
        searchEt.setOnEditorActionListener(this);

        mlistView = (ListView) findViewById(R.id.act_search_user_listview);
        mlistView.setOnItemClickListener(this);
        noResultTv = (TextView) findViewById(R.id.act_search_user_no_result_tv);
        setWTextWatcher(searchEt, this);

        searchEt.requestFocus();
        // The keyboard is requested 500 ms after focus, presumably once the window can accept
        // input; showKeyBox also creates the InputMethodManager that hideKeyBox relies on.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyBox();
            }
        }, 500);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items exist only after initAdapter has run, so adapter is set by the time a row can be
        // clicked; the account's mid is passed as "uid".
        startActivity(new Intent(this, HomepageAct.class).putExtra("uid", adapter.getItem(position).mid));
    }

    /********************** 搜索好友相关 *****************************/
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only these three IME actions trigger a search; any other action falls through untouched.
        if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEARCH){
            requestSearchUser();
            //收回软键盘
            hideKeyBox();
        }
        // Returning false lets the editor continue its default handling of the action.
        return false;
    }



    /**
     * 请求搜索用户
     */
    private void requestSearchUser(){
        // The text is trimmed before sending; an all-space query is sent as an empty string.
        FriendApi.getInstance().searchUser(searchEt.getText().toString().trim(), new AsyncCallback(){
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object entity) {
                // The callback's Object result is cast to List<Account>. A non-empty list fills
                // the view; an empty list clears it and shows the no-result text.
                List<Account> uRecommendList = (List<Account>) entity;
                if(uRecommendList.size() > 0){//有搜索结果
                    initAdapter(uRecommendList);
                    noResultTv.setVisibility(View.GONE);
                }else{
                    initAdapter(null);
                    noResultTv.setVisibility(View.VISIBLE);
                }
            };
        });
    }

    @Override
    public void onTextChanged(View view, String str) {
        // Any text switches the button to search mode (tag 1). Clearing the field switches it back
        // to cancel (tag 0) and empties the list, but does not show the no-result text.
        if(str.length() > 0){
            searchSubmitTv.setText("搜索");
            searchSubmitTv.setTag(1);
        }else{
            searchSubmitTv.setText("取消");
            searchSubmitTv.setTag(0);
            initAdapter(null);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_search_user_submit_tv:{
                // Tag 0 means the field is empty: the keyboard is hidden before finishing the
                // activity.
                if((Integer)searchSubmitTv.getTag() == 0){//取消按钮
                    hideKeyBox();
                    finish();
                }else{
                    requestSearchUser();//请求搜索用户
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * 展示推荐好友列表
     */
    private void initAdapter(List<Account> data){
        // The adapter is built and attached once; later calls replace its data and notify, and
        // data may be null to clear the list.
        if(adapter == null){
            adapter = new RecommendFriendAdapter(this);
            adapter.setData(data);
            mlistView.setAdapter(adapter);
        }else{
            adapter.setData(data);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 展开软键盘
     */
    private void showKeyBox(){
        // The InputMethodManager is fetched lazily and then cached for hideKeyBox.
        if(imm == null){
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        imm.showSoftInput(searchEt, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 收起软键盘
     */
    private void hideKeyBox(){
        // If the keyboard was never requested, imm is still null and nothing happens.
        if (imm != null && imm.isActive(searchEt)) {
            imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0); // 隐藏键盘
        }
    }

}
