package com.yb315.ct.util;

import android.content.Context;
import android.widget.ImageView;

import com.yb315.ct.image.GlideImageLoader;
import com.youth.banner.b.a_2;

public class BannerImageLoader extends a_2 {
    @Override
    public void a(Context context, Object path, ImageView imageView) {
        // The cast assumes every banner item path is a String; any other type throws
        // ClassCastException.
        GlideImageLoader.getInstance().loadImage(context, imageView, (String) path);
    }
}
