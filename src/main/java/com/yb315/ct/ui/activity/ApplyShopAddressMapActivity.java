/*
 * Shows one shop's location on an embedded 2D map, with a marker and the address text, and hands
 * navigation off to an installed map app. start passes longitude, latitude and the address as
 * extras; initView reads them, builds the LatLng and places the marker and camera. The MapView
 * only works because each activity lifecycle call is forwarded to it. Tapping the navigation icon
 * lists the installed map apps. The chosen app receives the stored coordinates, which are first
 * converted from GCJ-02 to BD-09 or to WGS-84 for two of the four entries.
 */
package com.yb315.ct.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.ui.dialog.ListPopupView;
import com.yb315.ct.map.CoordinateConverter;
import com.yb315.ct.map.GeoPoint;
import com.yb315.ct.map.MapNavigator;

import java.util.ArrayList;
import java.util.List;

public class ApplyShopAddressMapActivity extends BaseActivity {

    @BindView(R.id.map)
    MapView mapView;
    @BindView(R.id.tv_shop_address)
    TextView tv_shop_address;

    private double longitude = 0;
    /**
     * Both are 0 when an extra is missing, which puts the marker at latitude 0, longitude 0.
     */
    private double latitude = 0;
    private String shopAddress = "";

    private AMap aMap;//地图
    private MarkerOptions markerOptions; //标记参数
    /**
     * Built in initView with latitude first, the reverse of start's argument order.
     */
    private LatLng latLng;//位置经纬度对象


    /**
     * Longitude comes before latitude here; initView swaps them when it builds the LatLng.
     */
    public static void start(Context context, double longitude, double latitude, String shopAddress) {
        Intent intent = new Intent(context, ApplyShopAddressMapActivity.class);
        intent.putExtra("EXTRA_LNG", longitude);
        intent.putExtra("EXTRA_LAT", latitude);
        intent.putExtra("EXTRA_SHOP_ADDRESS", shopAddress);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mapView is used right after super.onCreate, so the view binding must already be done by
        // then. The saved state is passed so the map can restore itself.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3f);
        }
        immersionBar.init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_shop_address_map;
    }

    @Override
    protected void initView() {
        showTitle("位置信息", false);
        setLeftIconListener(R.mipmap.icon_back, view -> finish());

        Intent intent = getIntent();
        longitude = intent.getDoubleExtra("EXTRA_LNG", 0);
        latitude = intent.getDoubleExtra("EXTRA_LAT", 0);
        shopAddress = intent.getStringExtra("EXTRA_SHOP_ADDRESS");

        tv_shop_address.setText(shopAddress);

        latLng = new LatLng(latitude, longitude);

        // The map is fetched only once, so a second initView reuses the same AMap.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        initMap();
    }

    @OnClick({R.id.iv_nav})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_nav:
                showMapAppChooser();
                break;
        }
    }

    /**
     * The resume, pause, save-state and destroy calls are all forwarded to mapView; the map does
     * not manage its own lifecycle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void initMap() {
        // The marker uses the default icon at hue 210 and can be dragged. Dragging only moves the
        // marker; navigation still uses the latitude and longitude fields.
        markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.defaultMarker(210)) // 标记图标
                .position(latLng) // 标记位置
                .draggable(true);

        aMap.addMarker(markerOptions);

        // Centres the map on the shop at zoom 16 with no tilt and no rotation.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16, 0, 0)));
    }

    private void showMapAppChooser() {
        // The order of these checks sets the order of the list. The labels must equal the case
        // strings in showMapAppPicker, or a selection does nothing.
        List<String> mapApps = new ArrayList<>();
        if (MapNavigator.isBaiduMapInstalled(this)) {
            mapApps.add("百度地图");
        }
        if (MapNavigator.isTencentMapInstalled(this)) {
            mapApps.add("腾讯地图");
        }
        if (MapNavigator.isAmapInstalled(this)) {
            mapApps.add("高德地图");
        }
        if (MapNavigator.isGoogleMapInstalled(this)) {
            mapApps.add("Google地图");
        }
        // When no supported app is installed, a toast replaces the picker.
        if (mapApps.size() > 0) {
            showMapAppPicker(mapApps);
        } else {
            ToastUtils.show("未找到支持的地图应用");
        }
    }

    private void showMapAppPicker(List<String> mapApps) {
        ListPopupView listPopupView = new ListPopupView(this);
        listPopupView.setTitleAndItems("选择", mapApps);
        // The confirm button is hidden and both button callbacks are empty, so only picking an
        // item does anything.
        listPopupView.setConfirmHidden();
        listPopupView.setCallbacks(() -> {
        }, () -> {
        }, new ListPopupView.ItemSelectListener() {
            @Override
            public void onItemSelected(String item) {
                switch (item) {
                    case "百度地图":
                        // This target gets the GCJ-02 point converted to BD-09.
                        GeoPoint bdPoint = CoordinateConverter.gcj02ToBd09(latitude, longitude);
                        MapNavigator.navigateWithBaiduMap(ApplyShopAddressMapActivity.this,
                                bdPoint.getLat(),
                                bdPoint.getLng(),
                                shopAddress);
                        break;
                    case "腾讯地图":
                        // This entry and the next get the stored coordinates unchanged.
                        MapNavigator.navigateWithTencentMap(ApplyShopAddressMapActivity.this,
                                latitude,
                                longitude,
                                shopAddress);
                        break;
                    case "高德地图":
                        MapNavigator.navigateWithAmap(ApplyShopAddressMapActivity.this,
                                latitude,
                                longitude,
                                shopAddress);
                        break;
                    case "Google地图":
                        // This target gets the GCJ-02 point converted to WGS-84.
                        GeoPoint wgsPoint = CoordinateConverter.gcj02ToWgs84(latitude, longitude);
                        MapNavigator.navigateWithGoogleMap(ApplyShopAddressMapActivity.this,
                                wgsPoint.getLat(),
                                wgsPoint.getLng(),
                                shopAddress);
                        break;
                }
            }
        });
        new XPopup.Builder(this).asCustom(listPopupView).show();
    }
}
