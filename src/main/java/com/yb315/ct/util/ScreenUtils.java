/*
 * Reads the screen width and renders a view into a bitmap of a given size.
 */
package com.yb315.ct.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class ScreenUtils {
  public static int getScreenWidth(Context context) {
    int width;
    // Above HONEYCOMB_MR2 the width comes from Display.getSize. Older releases use the deprecated
    // getWidth.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
      Point point = new Point();
      ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
          .getSize(point);
      width = point.x;
    } else {
      WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      width = windowManager.getDefaultDisplay().getWidth();
    }
    return width;
  }

  /**
   * width and height must be positive, or createBitmap throws. ARGB_8888 takes 4 bytes per pixel,
   * so 1080 × 1920 needs about 8.3 MB.
   */
  public static Bitmap captureView(View view, int width, int height) {
    //将给定的View绘制到Bitmap上去
    Bitmap bitmap = Bitmap.createBitmap(width, height,
        Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(bitmap);
    view.draw(canvas);
    return bitmap;
  }
}
