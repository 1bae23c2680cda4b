/*
 * Returns the status bar height in pixels from the platform dimen resource, or 0 when the
 * identifier lookup returns 0.
 */
package com.yb315.ct.util;

import com.yb315.ct.base.App;

public class StatusBarUtils {
  public static int getStatusBarHeight() {
    int result = 0;
    int resourceId = App.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = App.getContext().getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }
}
