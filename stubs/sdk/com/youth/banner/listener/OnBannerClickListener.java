/* Stand-in for youth Banner 1.x's OnBannerClickListener (com.youth.banner.listener): position is 1-based. */
package com.youth.banner.listener;

public interface OnBannerClickListener {
    void OnBannerClick(int position);
}
