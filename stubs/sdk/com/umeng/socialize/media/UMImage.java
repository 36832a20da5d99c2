// Stand-in for the Umeng share SDK's image (com.umeng.socialize.media.UMImage): a resource id, URL or bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private int resId;
    private String url;
    private transient Bitmap bitmap;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getResId() {
        return resId;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
