/*
 * Shows one media entry full width in a pager page. Arguments from newInstance give a path and a
 * type, and after the activity is created the fragment builds either a video view or an image
 * loaded from the path, sized 2:3 and centered. Tapping the image closes the host activity with a
 * fade.
 */
package com.lordemex.channel.view.image;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseFragment;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Media;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.channel.utils.video.WVideoView;

import org.xutils.x;

public class ImageFragment extends BaseFragment {
    private View baseView;
    private String imgPath; // 资源文件path
    private String type;
    private WVideoView videoView;
    private ImageView imgView;
    private RelativeLayout layout;

    private static final String IMAGE_URL = "image_url";
    private static final String IMAGE_TYPE = "image_type";

    /**
     * Only the url and type of the media go into the arguments, which the framework restores when
     * it recreates the fragment.
     */
    public static ImageFragment newInstance(Media file) {
        ImageFragment fragment = new ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(IMAGE_URL, file.url);
        bundle.putString(IMAGE_TYPE, file.type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_image, null);
        return baseView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            imgPath = getArguments().getString(IMAGE_URL);
            type = getArguments().getString(IMAGE_TYPE);
        }

        // initView reads type and imgPath, so the arguments must be read before it runs.
        initView();
        initData();
    }

    private void initView() {
        layout = (RelativeLayout) baseView.findViewById(R.id.fragment_image_layout);
        int width = App.getsInstance().getScreenWidth();
        // Height is one and a half times the screen width, e.g. a width of 1080 gives 1080*3/2 =
        // 1620.
        int height = (width * 3) / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // type must be set here, so the fragment has to be created through newInstance with a
        // media that has a type; any value other than video is shown as an image.
        if (type.equals("video")) {
            videoView = new WVideoView(getActivity());
            videoView.setLayoutParams(params);
            layout.addView(videoView);
        } else {
            imgView = new ImageView(getActivity());
            imgView.setLayoutParams(params);
            imgView.setOnClickListener(this);

            x.image().bind(imgView, imgPath, ImageUtils.getImageOptions(-1));

            imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            layout.addView(imgView);
        }
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only taps on the image close the screen; the video view gets no click listener here.
        if (v == imgView) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.aliwx_alpha_fade_in,R.anim.aliwx_alpha_fade_out);
        }
    }
}
