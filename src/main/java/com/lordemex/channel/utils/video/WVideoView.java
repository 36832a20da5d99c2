/*
 * Shows a video in a black frame as wide as the screen and 0.6 of that width tall, with a cover
 * image over it and a centered play icon on top. setThumbnailPath loads the cover through xUtils.
 * setVideoPath opens the video and only then attaches the tap and completion handlers, so taps do
 * nothing before it is called. A tap toggles between play and pause; starting hides the cover and
 * the icon, and completion brings back the play icon.
 */
package com.lordemex.channel.utils.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordemex.channel.R;
import com.lordemex.channel.app.App;
import com.lordemex.channel.utils.ImageUtils;

import org.xutils.x;

public class WVideoView extends RelativeLayout {

    private VideoView videoView;
    private ImageView playerImg;
    private ImageView thumbnailImg;
    private Context context;

    private String videoPath,thumbnailPath;

    public WVideoView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public WVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public WVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // On a 1080-pixel-wide screen this gives 1080 x 648. The one params object is shared by
        // this frame, the video and the cover, so all three get the same size and centering rules.
        LayoutParams params = new LayoutParams(App.getsInstance().getScreenWidth(),(int) (App.getsInstance().getScreenWidth()*0.6));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        setBackgroundResource(R.color.color_black);
        setLayoutParams(params);

        videoView = new VideoView(context);
        videoView.setLayoutParams(params);

        thumbnailImg = new ImageView(context);
        thumbnailImg.setLayoutParams(params);
        thumbnailImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

        playerImg = new ImageView(context);
        LayoutParams imgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
        playerImg.setLayoutParams(imgParams);
        playerImg.setBackgroundResource(R.mipmap.ic_play_big);

        // Add order sets drawing order. The cover is drawn above the video until the first tap
        // makes it GONE, and the icon stays above both.
        addView(videoView);
        addView(thumbnailImg);
        addView(playerImg);
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
        x.image().bind(thumbnailImg, thumbnailPath, ImageUtils.getImageOptions(-1));
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        Uri uri = Uri.parse(videoPath);
        videoView.openVideo(uri);
        // setOnClickListener replaces any earlier click handler, so calling this again does not
        // stack tap handlers.
        setListener();
    }

    private void setListener() {
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing switches the icon to the pause graphic and shows it. The cover is never
                // shown again in this handler, so it stays hidden after the first start.
                if(videoView.isPlaying()){
                    videoView.pause();
                    playerImg.setBackgroundResource(R.mipmap.ic_pause);
                    playerImg.setVisibility(VISIBLE);
                }else{
                    videoView.start();
                    playerImg.setVisibility(GONE);
                    thumbnailImg.setVisibility(GONE);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Only the icon is reset to the big play graphic. The cover stays hidden, and the
                // next tap takes the start branch.
                playerImg.setVisibility(VISIBLE);
                playerImg.setBackgroundResource(R.mipmap.ic_play_big);
            }
        });
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public ImageView getPlayerImg() {
        return playerImg;
    }

    public ImageView getThumbnailImg() {
        return thumbnailImg;
    }
}
