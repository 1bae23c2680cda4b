/*
 * Runs the store screens against a Robolectric shadow of the AMap location client, which hands the
 * app whatever fix the test put in a static field instead of asking a device. Each test sets that
 * fix with locateAt, then logs in and goes either through the first activity or through a VIP card
 * to its store list. The first test checks the nearest-first order, the distance texts, the map
 * screen and the choice of navigation app. The second denies location and checks that distances go
 * blank and that an activity removed on the server is refused. The third lists a card's stores.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.yb315.ct.ui.activity.ApplyShopAddressMapActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Jobs 14 and 15: the stores an activity applies to, nearest first, and a store on the map. */
@Config(shadows = StoreJobTest.ShadowLocationClient.class)
public class StoreJobTest extends AppTestBase {

    /** The phone's position is a device: the AMap client reports the location the test puts in {@code position}. */
    @Implements(AMapLocationClient.class)
    public static class ShadowLocationClient {
        /**
         * Static, so every client instance shares it, and it keeps its value into the next test
         * unless locateAt overwrites it. The posted callback reads it when the main looper runs,
         * not when startLocation is called, so the last value set before the looper idles is the
         * one the app sees.
         */
        static AMapLocation position;
        /**
         * One per client instance; setLocationListener has to be called before startLocation,
         * because the posted call delivers the fix to this field.
         */
        private AMapLocationListener listener;

        /**
         * Empty, so the real client's set-up never runs under test.
         */
        @Implementation
        protected void __constructor__(Context context) {
        }

        /**
         * Options are dropped, so whatever interval or mode the app asks for, each startLocation
         * delivers exactly one fix.
         */
        @Implementation
        protected void setLocationOption(AMapLocationClientOption option) {
        }

        @Implementation
        protected void setLocationListener(AMapLocationListener listener) {
            this.listener = listener;
        }

        @Implementation
        protected void startLocation() {
            // Posting instead of calling directly makes the fix arrive after startLocation has
            // returned, as an asynchronous device would, once the test idles the main looper.
            new Handler(Looper.getMainLooper()).post(() -> listener.onLocationChanged(position));
        }
    }

    /**
     * Builds a fix and stores it for every client; 0 is AMap's success code, and the second test
     * passes a nonzero code so the app gets no usable position.
     */
    private static void locateAt(double lat, double lng, int errorCode) {
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setErrorCode(errorCode);
        ShadowLocationClient.position = location;
    }

    /** Logs in and opens the first of the store activities tab. */
    private static Activity firstActivity() {
        Activity main = loginAdmin();
        click(main, R.id.rb_activity);
        RecyclerView activities = main.findViewById(R.id.rv_activity);
        // The list's first child is not an activity row (text() below skips it too), so more than
        // one child means at least one activity has loaded.
        idleUntil(() -> activities.getChildCount() > 1);
        activities.getChildAt(1).performClick();
        return next();
    }

    private static String text(RecyclerView list, int row, int id) {
        // Data row n is child n + 1, for example row 0 is child 1; getChildAt only sees laid-out
        // children, so the row must be on screen.
        return ((TextView) list.getChildAt(row + 1).findViewById(id)).getText().toString();
    }

    @Test
    public void storesAreListedNearestFirstAndOneOpensOnTheMap() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the store screen opens, so the app can locate at once; the second test
        // leaves them ungranted to force the request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locateAt(30.2600, 120.1500, 0);
        click(firstActivity(), R.id.ly_apply_shop_address);
        RecyclerView stores = next().findViewById(R.id.rv_apply_shop_address);
        // More than three children means the extra first child plus all three stores.
        idleUntil(() -> stores.getChildCount() > 3);
        assertEquals("好味西湖店", text(stores, 0, R.id.tv_name));
        assertEquals("距离您0.15公里", text(stores, 0, R.id.tv_address_distance));
        assertEquals("好味总店", text(stores, 1, R.id.tv_name));
        assertEquals("距离您1.64公里", text(stores, 1, R.id.tv_address_distance));
        assertEquals("好味滨江店", text(stores, 2, R.id.tv_name));

        // Child 1 is row 0, 好味西湖店. Its map target 30.259250, 120.148730 lies 0.00075° of latitude
        // (about 83 m) and 0.00127° of longitude (about 122 m at this latitude) from the fix,
        // about 148 m in all, shown as 0.15 km above.
        stores.getChildAt(1).performClick();
        Activity map = next();
        assertTrue(map instanceof ApplyShopAddressMapActivity);
        assertEquals("北山街12号", ((TextView) map.findViewById(R.id.tv_shop_address)).getText().toString());
        LatLng target = ((MapView) map.findViewById(R.id.map)).getMap().getCameraPosition().target;
        // A tolerance of 1e-5 degrees is about a metre.
        assertEquals(30.259250, target.latitude, 1e-5);
        assertEquals(120.148730, target.longitude, 1e-5);

        // No map app is installed yet, so the navigation button only shows a toast.
        click(map, R.id.iv_nav);
        assertEquals("未找到支持的地图应用", toast());

        for (String installed : new String[]{"com.autonavi.minimap", "com.baidu.BaiduMap"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = installed;
            // Installing into the shadow package manager is what lets the app find these two
            // packages.
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        click(map, R.id.iv_nav);
        RecyclerView apps = map.getWindow().getDecorView().findViewById(R.id.rv_content);
        idleUntil(() -> apps.getChildCount() == 2);
        // Baidu comes first although AMap was installed first, so the order is the app's own, not
        // the install order.
        assertEquals("百度地图", ((TextView) apps.getChildAt(0)).getText().toString());
        assertEquals("高德地图", ((TextView) apps.getChildAt(1)).getText().toString());
        apps.getChildAt(0).performClick();
        Intent navigation = shadowOf(app).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", navigation.getPackage());
        // Only the start of the URI is checked; anything after this latitude is not pinned.
        assertTrue(navigation.getDataString().startsWith("baidumap://map/direction?destination=latlng:30.26527"));
    }

    @Test
    public void withoutAPositionOrPermissionTheStoresComeWithoutDistance() {
        // A failed fix, and no permission is granted in this test.
        locateAt(0, 0, 12);
        Activity detail = firstActivity();
        click(detail, R.id.ly_apply_shop_address);
        RecyclerView stores = next().findViewById(R.id.rv_apply_shop_address);
        // A second started activity follows the store list; it is the one that asks for location
        // permission.
        Activity bridge = next();
        ShadowActivity.PermissionsRequest asked = shadowOf(bridge).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        int[] denied = new int[asked.requestedPermissions.length];
        // One denial per requested permission, matching the request's length.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        bridge.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        idleUntil(() -> stores.getChildCount() > 3);
        assertEquals("好味总店", text(stores, 0, R.id.tv_name));
        // Without a position the distance text is empty and the order starts with 好味总店 instead of
        // the nearest store.
        assertEquals("", text(stores, 0, R.id.tv_address_distance));

        // The activity ends while its detail is open: the server refuses its stores.
        server.state().getAsJsonArray("activities").remove(0);
        // Granted now, so only one next() follows this click, unlike the two after the first
        // click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        click(detail, R.id.ly_apply_shop_address);
        next();
        // The refusal comes back asynchronously, so the test idles until the toast shows before
        // asserting it.
        idleUntil(() -> "活动不存在".equals(toast()));
        assertEquals("活动不存在", toast());
    }

    @Test
    public void aVipCardsStoresAreListedFromItsDetail() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locateAt(30.2700, 120.1550, 0);
        Activity main = loginAdmin();
        clickText(main, "会员赠卡");
        Activity cards = next();
        idleUntil(() -> text(cards, "银卡会员") != null);
        clickText(cards, "银卡会员");
        click(next(), R.id.ly_apply_shop_address);
        RecyclerView stores = next().findViewById(R.id.rv_apply_shop_address);
        idleUntil(() -> stores.getChildCount() > 2);
        // One extra first child plus two stores: this card lists fewer stores than the activity
        // does.
        assertEquals(1 + 2, stores.getChildCount());
        assertEquals("好味总店", text(stores, 0, R.id.tv_name));
        assertEquals("距离您0.45公里", text(stores, 0, R.id.tv_address_distance));
        assertEquals("好味西湖店", text(stores, 1, R.id.tv_name));
    }
}
