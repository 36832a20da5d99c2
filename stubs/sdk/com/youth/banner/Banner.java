/*
 * Stand-in for youth Banner 1.x (com.youth.banner.Banner): a FrameLayout paging its images in a support
 * ViewPager with a row of dots. Each ImageView is loaded through the OnLoadImageListener before it is paged;
 * with auto play on it moves to the next page (wrapping) every delay while shown and not touched; a click on
 * a page reports its position 1-based, as 1.x did.
 */
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.listener.OnLoadImageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the images in a plain ViewPager with exactly one page each, so auto play steps 0, 1, 2, 0
 * for three images and the wrap scrolls back over every page, where 1.x looped through extra
 * copies at both ends. The pager and the dots (plain ovals, white for the current page) are made
 * in code rather than inflated from the library's layout and drawables. Play runs only while
 * attached with two or more images.
 */
public class Banner extends FrameLayout {

    /** Banner styles (setBannerStyle). */
    public static final int NOT_INDICATOR = 0, CIRCLE_INDICATOR = 1;
    /** Indicator gravities (setIndicatorGravity). */
    public static final int LEFT = 5, CENTER = 6, RIGHT = 7;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final List<ImageView> imageViews = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnBannerClickListener bannerClickListener;
    private int bannerStyle = CIRCLE_INDICATOR;
    private boolean autoPlay = true;
    private int delayTime = 2000;
    private boolean playing;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (!playing || imageViews.size() < 2) return;
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        int pad = dp(8);
        indicator.setPadding(pad, pad, pad, pad);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setIndicatorGravity(CENTER);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setIndicatorGravity(int type) {
        indicator.setGravity(type == LEFT ? Gravity.LEFT | Gravity.CENTER_VERTICAL
                : type == RIGHT ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.CENTER);
    }

    public void setBannerStyle(int style) {
        bannerStyle = style;
        showDots();
    }

    public void isAutoPlay(boolean isAutoPlay) {
        autoPlay = isAutoPlay;
        if (autoPlay) startPlay();
        else stopPlay();
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = Math.max(1, delayTime);
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        bannerClickListener = listener;
    }

    /** One page per item; each ImageView goes through the listener before it is paged. */
    public void setImages(List<?> imagesUrl, OnLoadImageListener imageListener) {
        stopPlay();
        imageViews.clear();
        if (imagesUrl != null) {
            for (int i = 0; i < imagesUrl.size(); i++) {
                final int position = i + 1;
                ImageView view = new ImageView(getContext());
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bannerClickListener != null) bannerClickListener.OnBannerClick(position);
                    }
                });
                if (imageListener != null) imageListener.OnLoadImage(view, imagesUrl.get(i));
                imageViews.add(view);
            }
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = imageViews.get(position);
                if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        showDots();
        if (autoPlay) startPlay();
    }

    private void showDots() {
        indicator.removeAllViews();
        if (bannerStyle != CIRCLE_INDICATOR || imageViews.size() < 2) return;
        for (int i = 0; i < imageViews.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = lp.rightMargin = dp(3);
            indicator.addView(dot, lp);
        }
        selectDot(viewPager.getCurrentItem());
    }

    private void selectDot(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
            indicator.getChildAt(i).setBackground(shape);
        }
    }

    private void startPlay() {
        handler.removeCallbacks(nextPage);
        playing = autoPlay && imageViews.size() > 1 && isAttachedToWindow();
        if (playing) handler.postDelayed(nextPage, delayTime);
    }

    private void stopPlay() {
        playing = false;
        handler.removeCallbacks(nextPage);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPlay();
        super.onDetachedFromWindow();
    }

    /** A touch holds the play; it goes on when the finger lifts. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopPlay();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
