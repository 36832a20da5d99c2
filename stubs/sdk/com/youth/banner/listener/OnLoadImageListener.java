/* Stand-in for youth Banner 1.x's OnLoadImageListener (com.youth.banner.listener): loads one page's image. */
package com.youth.banner.listener;

import android.widget.ImageView;

public interface OnLoadImageListener {
    void OnLoadImage(ImageView view, Object url);
}
