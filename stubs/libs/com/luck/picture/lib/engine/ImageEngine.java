// Stand-in for PictureSelector 2.x's ImageEngine (library not served here): how the picker shows
// a picture; the app supplies a Glide-based one.
package com.luck.picture.lib.engine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

/**
 * Only loadImage is declared here; PictureSelector's ImageEngine also loads folder, grid and GIF
 * images.
 */
public interface ImageEngine {
    void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView);
}
