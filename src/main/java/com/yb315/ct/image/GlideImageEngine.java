/*
 * Adapts Glide to the picture selector's ImageEngine interface, so the selector's images load
 * through Glide, and getInstance hands out one shared instance.
 */
package com.yb315.ct.image;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * The picture selector's image loading, done with Glide.
 */
public class GlideImageEngine implements ImageEngine {

    private static GlideImageEngine instance;

    public static synchronized GlideImageEngine getInstance() {
        if (instance == null) {
            instance = new GlideImageEngine();
        }
        return instance;
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // No placeholder or error image is set, and Glide.with(context) ties the request to that
        // context's lifecycle.
        Glide.with(context).load(url).into(imageView);
    }
}
