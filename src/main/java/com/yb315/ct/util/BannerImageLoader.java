/*
 * Adapts the banner widget's image loading to the shared Glide-based loader, casting each page's
 * path object to a String.
 */
package com.yb315.ct.util;

import android.content.Context;
import android.widget.ImageView;

import com.yb315.ct.image.GlideImageLoader;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        GlideImageLoader.getInstance().loadImage(context, imageView, (String) path);
    }
}
