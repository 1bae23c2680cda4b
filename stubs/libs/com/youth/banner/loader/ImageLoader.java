// Stand-in for Banner 1.x's ImageLoader (library not served here): how a Banner puts one of its
// image paths into the ImageView of a page.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
