/*
 * Hands a destination to an installed map app. Each navigateWith method builds that app's own URI
 * scheme with the coordinates, the encoded address and this app's package name. navigate then
 * sends the URI as an ACTION_VIEW intent pinned to the app's package. The isXInstalled checks
 * query the PackageManager for the same package names, so callers can offer only the apps that are
 * present. The coordinates must already be in the datum the chosen app expects.
 */
package com.yb315.ct.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Checks which map apps are installed and starts driving navigation to a point in one of them.
 * Baidu takes BD-09 coordinates, Tencent and AMap GCJ-02, Google WGS-84.
 */
public class MapNavigator {

    private static final String BAIDU_MAP = "com.baidu.BaiduMap";
    private static final String TENCENT_MAP = "com.tencent.map";
    private static final String AMAP = "com.autonavi.minimap";
    private static final String GOOGLE_MAP = "com.google.android.apps.maps";

    public static boolean isBaiduMapInstalled(Context context) {
        return isInstalled(context, BAIDU_MAP);
    }

    public static boolean isTencentMapInstalled(Context context) {
        return isInstalled(context, TENCENT_MAP);
    }

    public static boolean isAmapInstalled(Context context) {
        return isInstalled(context, AMAP);
    }

    public static boolean isGoogleMapInstalled(Context context) {
        return isInstalled(context, GOOGLE_MAP);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which turns
     * into false.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void navigateWithBaiduMap(Context context, double lat, double lng, String address) {
        // coord_type=bd09ll marks the point as BD-09, so a GCJ-02 point should go through
        // CoordinateConverter.gcj02ToBd09 first. Uri.encode percent-escapes the address; for
        // example, a space becomes %20.
        navigate(context, BAIDU_MAP, "baidumap://map/direction?destination=latlng:" + lat + "," + lng
                + "|name:" + Uri.encode(address) + "&coord_type=bd09ll&mode=driving&src=" + context.getPackageName());
    }

    public static void navigateWithTencentMap(Context context, double lat, double lng, String address) {
        navigate(context, TENCENT_MAP, "qqmap://map/routeplan?type=drive&to=" + Uri.encode(address)
                + "&tocoord=" + lat + "," + lng + "&referer=" + context.getPackageName());
    }

    public static void navigateWithAmap(Context context, double lat, double lng, String address) {
        navigate(context, AMAP, "amapuri://route/plan/?sourceApplication=" + context.getPackageName()
                + "&dlat=" + lat + "&dlon=" + lng + "&dname=" + Uri.encode(address) + "&dev=0&t=0");
    }

    /**
     * Google navigation takes only the coordinates; the address is not passed.
     */
    public static void navigateWithGoogleMap(Context context, double lat, double lng, String address) {
        navigate(context, GOOGLE_MAP, "google.navigation:q=" + lat + "," + lng);
    }

    private static void navigate(Context context, String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // setPackage pins the intent to that one app. If the app is not installed, startActivity
        // throws ActivityNotFoundException, so callers check the matching isXInstalled first.
        intent.setPackage(packageName);
        context.startActivity(intent);
    }
}
