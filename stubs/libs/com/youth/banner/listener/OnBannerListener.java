// Stand-in for Banner 1.x's OnBannerListener (library not served here): a tap on a page, with the
// image's index in the list given to setImages.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
