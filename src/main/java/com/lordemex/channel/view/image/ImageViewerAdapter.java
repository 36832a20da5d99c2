/*
 * Pager adapter that turns each media in the list into an ImageFragment for its page, with the
 * page count equal to the list size.
 */
package com.lordemex.channel.view.image;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lordemex.channel.bean.entity.Media;

import java.util.ArrayList;
import java.util.List;

public class ImageViewerAdapter extends FragmentPagerAdapter {
    private List<Media> files = new ArrayList<>();

    public ImageViewerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(List<Media> files) {
        this.files = files;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a page's fragment only when the manager has none for it
        // yet.
        ImageFragment fragment = ImageFragment.newInstance(files.get(position));
        return fragment;
    }

    @Override
    public int getCount() {
        return files.size();
    }

}
