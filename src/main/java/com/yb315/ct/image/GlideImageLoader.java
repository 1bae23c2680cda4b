/*
 * Offers one shared loader that puts a URL's image into an ImageView through Glide in two ways:
 * plain, or with one drawable serving as both placeholder and error image.
 */
package com.yb315.ct.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads network images into ImageViews with Glide.
 */
public class GlideImageLoader {

    private static GlideImageLoader instance;

    public static synchronized GlideImageLoader getInstance() {
        if (instance == null) {
            instance = new GlideImageLoader();
        }
        return instance;
    }

    public void loadImage(Context context, ImageView imageView, String url) {
        // The request follows the lifecycle of the given context, as Glide.with scopes it.
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * placeholderRes shows while loading and stays when the url is empty or fails.
     */
    public void loadImage(Context context, ImageView imageView, String url, int placeholderRes) {
        Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes).into(imageView);
    }
}
