/*
 * Reports whether the device has an active network that says it is available, using the app-wide
 * context. Returns false when there is no active network.
 */
package com.yb315.ct.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yb315.ct.base.App;

public final class NetworkUtils {

  /**
   * 判断当前手机是否有可用网络
   */
  public static boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager = (ConnectivityManager) App.getContext()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
    return activeInfo != null && activeInfo.isAvailable();
  }
}
