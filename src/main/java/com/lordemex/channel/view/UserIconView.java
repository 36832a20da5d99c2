package com.lordemex.channel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Round user or customer icon: the picture at url, or, when there is none or it fails to load,
 * the name's first character on a coloured circle.
 */
public class UserIconView extends ImageView {

    /** Circle colours; a name always gets the same one. */
    private static final int[] COLORS = {0xFF508CEE, 0xFF1A97E4, 0xFFFF7E00, 0xFF4CB97A, 0xFFED635B, 0xFF9B7FD9};

    private static final ImageOptions OPTIONS = new ImageOptions.Builder()
            .setCircular(true)
            .setImageScaleType(ScaleType.CENTER_CROP)
            .build();

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String url;
    private String letter;
    private boolean showName;

    public UserIconView(Context context) {
        super(context);
        init();
    }

    public UserIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * @param style 1 detail header, 2 list row, 3 follow-up header, 65 profile; they differ only
     *              in size, which the layout gives, and the drawing scales with the view
     */
    public void showIcon(int style, String url, String name) {
        this.url = url;
        letter = TextUtils.isEmpty(name) ? "" : name.trim().substring(0, Math.min(1, name.trim().length()));
        circlePaint.setColor(COLORS[((name == null ? 0 : name.hashCode()) & 0x7FFFFFFF) % COLORS.length]);
        if (TextUtils.isEmpty(url)) {
            // Dropping the drawable also voids a load still running for a recycled row.
            setImageDrawable(null);
            setShowName(true);
            return;
        }
        setShowName(false);
        final String loading = url;
        x.image().bind(this, url, OPTIONS, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loading.equals(UserIconView.this.url)) {
                    setImageDrawable(null);
                    setShowName(true);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void setShowName(boolean show) {
        showName = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!showName) {
            super.onDraw(canvas);
            return;
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2, cy = getPaddingTop() + h / 2;
        float r = Math.min(w, h) / 2;
        canvas.drawCircle(cx, cy, r, circlePaint);
        textPaint.setTextSize(r * 0.9f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(letter, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
