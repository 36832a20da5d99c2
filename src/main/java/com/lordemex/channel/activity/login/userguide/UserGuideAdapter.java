/*
 * Supplies the guide pager with UserGuideFragment pages, creating one for each index
 * FragmentPagerAdapter asks for. The index goes in as an int argument under POSITION so each page
 * can pick its own content, and getCount caps the pager at SIZE.
 */
package com.lordemex.channel.activity.login.userguide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The guide pages: UserGuideFragment.SIZE fragments, each told its index through the Integer
 * argument UserGuideFragment.POSITION.
 */
public class UserGuideAdapter extends FragmentPagerAdapter {

    public UserGuideAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        UserGuideFragment fragment = new UserGuideFragment();
        Bundle args = new Bundle();
        args.putInt(UserGuideFragment.POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return UserGuideFragment.SIZE;
    }
}
