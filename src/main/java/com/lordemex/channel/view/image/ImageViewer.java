/*
 * Full-screen media pager that also acts as its own launcher. getInstance makes a shared object
 * whose init, addFileList and addPosition build an intent, and show starts a new ImageViewer with
 * that intent. The started screen reads the list and start index from the intent and hands them to
 * a fragment pager.
 */
package com.lordemex.channel.view.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseFragmentActivity;
import com.lordemex.channel.bean.entity.Media;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageViewer extends BaseFragmentActivity {
    private ViewPager viewPager;
    public final static String FILE_LIST = "file_list";
    public final static String FILE_POSITION = "file_position";
    private List<Media> files = new ArrayList<>();
    private ImageViewerAdapter adapter;
    private int position;

    public static ImageViewer instance;
    public Context context;
    public Intent intent;

    @Override
    protected void initTitle() {
        super.initTitle();

    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.view_image);

        viewPager = (ViewPager) findViewById(R.id.image_viewpager);

    }

    @Override
    protected void initData() {
        super.initData();

        if (getIntent().hasExtra(FILE_LIST)) {
            files = (List< Media>) getIntent().getSerializableExtra(FILE_LIST);
            position = getIntent().getIntExtra(FILE_POSITION, 0);
            initAdapter();
        }
    }

    private void initAdapter() {
        adapter = new ImageViewerAdapter(getSupportFragmentManager());
        adapter.setData(files);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
    }

    /**
     * Must be called first, as it creates the intent the add methods fill; it returns the shared
     * instance, which is null unless getInstance ran.
     */
    public ImageViewer init(Context context) {
        this.context = context;
        intent = new Intent(context, ImageViewer.class);
        return instance;
    }

    public ImageViewer addFileList(List<Media> files) {
        // A null or empty list adds no extra, so the started screen skips the adapter and shows an
        // empty pager.
        if (null != files && files.size() > 0) {
            intent.putExtra(FILE_LIST, (Serializable) files);
        }
        return instance;
    }

    public ImageViewer addPosition(int position) {
        intent.putExtra(ImageViewer.FILE_POSITION, position);
        return instance;
    }

    public void show() {
        // context must be an Activity for the transition call after the launch; it is cleared
        // afterwards while the intent is kept until the next init.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.zoom_enter, R.anim.aliwx_alpha_fade_out);
        context = null;
    }

    public static synchronized ImageViewer getInstance() {
        if (null == instance) {
            instance = new ImageViewer();
        }
        return instance;
    }
}
