/*
 * A compound title bar that inflates its child layout into itself and keeps references to the
 * seven child views for the screens to change. Helpers set the title text, a back arrow whose tap
 * finishes the hosting Activity (found by unwrapping the context), and text on the right. reset
 * clears both sides. Getters hand out the child views, so callers such as BaseActivity can set
 * text, images and listeners directly.
 */
package com.lordemex.channel.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.channel.R;

/**
 * The title bar: a left area (image + text), the title in the middle, a right area (text +
 * image). Screens put it in their layouts with the id "title".
 */
public class BaseTitle extends RelativeLayout {

    private LinearLayout leftLayout;
    private ImageView leftImage;
    private TextView leftText;
    private TextView titleText;
    private LinearLayout rightLayout;
    private TextView rightText;
    private ImageView rightImage;

    public BaseTitle(Context context) {
        this(context, null);
    }

    public BaseTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the inflated children go under this RelativeLayout, which is why
        // findViewById on this view finds them below.
        LayoutInflater.from(context).inflate(R.layout.view_base_title, this, true);
        // The super constructor already applies any background given in XML attributes, so white
        // is only the fallback when none was set.
        if (getBackground() == null) {
            setBackgroundResource(R.color.color_white);
        }
        leftLayout = (LinearLayout) findViewById(R.id.title_left_layout);
        leftImage = (ImageView) findViewById(R.id.title_left_image);
        leftText = (TextView) findViewById(R.id.title_left_text);
        titleText = (TextView) findViewById(R.id.title_content);
        rightLayout = (LinearLayout) findViewById(R.id.title_right_layout);
        rightText = (TextView) findViewById(R.id.title_right_text);
        rightImage = (ImageView) findViewById(R.id.title_right_image);
    }

    public void setTitleContent(String title) {
        titleText.setText(title);
    }

    /**
     * Back arrow on the left; a tap finishes the activity.
     */
    public void registerLeftBack() {
        registerLeftBack(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Activity is found when the tap happens; if the context chain holds no
                // Activity, the tap does nothing.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Back arrow on the left; a tap runs listener.
     */
    public void registerLeftBack(OnClickListener listener) {
        leftImage.setImageResource(R.mipmap.ic_title_back);
        leftLayout.setOnClickListener(listener);
    }

    /**
     * Text on the right, shown in place of any right image.
     */
    public void registerRight(String text) {
        // Clearing the image keeps text and image from showing together. The click listener on the
        // right area is left as it was.
        rightImage.setImageDrawable(null);
        rightText.setText(text);
    }

    /**
     * Empties both sides and drops their click listeners; the title stays.
     */
    public void reset() {
        leftImage.setImageDrawable(null);
        leftText.setText("");
        leftLayout.setOnClickListener(null);
        rightImage.setImageDrawable(null);
        rightText.setText("");
        rightLayout.setOnClickListener(null);
    }

    private Activity getActivity() {
        Context context = getContext();
        // Walks getBaseContext through the wrappers, because the view's context may wrap the
        // Activity instead of being it. The walk stops at the first context that is not a
        // ContextWrapper and then returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public View getLeftLayout() {
        return leftLayout;
    }

    public TextView getLeftText() {
        return leftText;
    }

    public ImageView getLeftImage() {
        return leftImage;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public View getRightLayout() {
        return rightLayout;
    }

    public TextView getRightText() {
        return rightText;
    }

    public ImageView getRightImage() {
        return rightImage;
    }

    public void setTitleBgColor(int color) {
        setBackgroundColor(color);
    }

    public void setTitleBgResource(int resId) {
        setBackgroundResource(resId);
    }
}
