/*
 * Shows one page of the first-run guide, picking its image and button from the page index passed
 * in its arguments. Pages 0 and 1 offer a skip button and page 2 an enter button. Both buttons
 * open the main screen for a logged-in user or the login screen otherwise, and then mark the app
 * as no longer freshly installed.
 */
package com.lordemex.channel.activity.login.userguide;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.MainAct;
import com.lordemex.channel.activity.base.BaseFragment;
import com.lordemex.channel.activity.login.LoginAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.utils.PreferencesUtil;

public class UserGuideFragment extends BaseFragment {

    public static final String POSITION = "position";//位置
    /**
     * Matches the three indexes 0 to 2 handled in showImgRes.
     */
    public static final int SIZE = 3;//数量
    private View baseView;
    private int position;
    private ImageView mContentImg;
    private Button mSkipBtn, mEnterBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        baseView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_user_guide, null);
        initView();
        return baseView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        // Without arguments position keeps its default of 0 and the first page is shown; with
        // them, the POSITION entry is unboxed to an int.
        if (getArguments() != null) {
            position = (int) getArguments().get(POSITION);
        }
        mContentImg = (ImageView) baseView.findViewById(R.id.fragment_user_guide_content_img);
        mSkipBtn = (Button) baseView.findViewById(R.id.fragment_user_guide_skip_img);
        mSkipBtn.setOnClickListener(this);
        mEnterBtn = (Button) baseView.findViewById(R.id.fragment_user_guide_enter_img);
        mEnterBtn.setOnClickListener(this);
        showImgRes();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fragment_user_guide_skip_img:
            case R.id.fragment_user_guide_enter_img:
                if (App.getsInstance().isLogin()) {
                    startActivity(new Intent(getActivity(), MainAct.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginAct.class));
                }
                // Either button clears the flag after the next screen is started, so skipping part
                // of the guide counts the same as finishing it.
                PreferencesUtil.putBoolean(UserGuideAct.IS_FIRST_INSTALL, false);
                break;
        }
    }

    private void showImgRes() {
        // An index outside 0 to 2 matches no case, leaving the layout's default image and button
        // visibility in place.
        switch (position) {
            case 0:
                mContentImg.setBackgroundResource(R.mipmap.bg_guide_one);
                mSkipBtn.setVisibility(View.VISIBLE);
                mEnterBtn.setVisibility(View.GONE);
                break;
            case 1:
                mContentImg.setBackgroundResource(R.mipmap.bg_guide_two);
                mSkipBtn.setVisibility(View.VISIBLE);
                mEnterBtn.setVisibility(View.GONE);
                break;
            case 2:
                mContentImg.setBackgroundResource(R.mipmap.bg_guide_three);
                mSkipBtn.setVisibility(View.GONE);
                mEnterBtn.setVisibility(View.VISIBLE);
                break;
        }
    }


}
