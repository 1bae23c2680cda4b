/*
 * Shows the shops where an offer applies as a paged, pull-to-refresh list, fetched from one of
 * four endpoints around the user's position. On open, initView reads the launch extras, builds the
 * list and asks for location permission; startLocation then takes one fix, and its listener calls
 * loadShops for page 1. All four request methods share the same success and failure handling:
 * showShops replaces or appends rows and advances pageNum, while finishLoading ends a refresh or
 * load-more gesture as failed. The gesture listeners and these network callbacks share the fields
 * isRefresh, pageNum and the two coordinate strings. Tapping a row opens
 * ApplyShopAddressMapActivity at that shop.
 */
package com.yb315.ct.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.ApplyShopAddressBean;
import com.yb315.ct.bean.ApplyShopAddressDataBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.util.NumberUtils;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.image.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ApplyShopAddressActivity extends BaseActivity {

    @BindView(R.id.rv_apply_shop_address)
    RecyclerView rv_apply_shop_address;
    @BindView(R.id.smart_refresh)
    SmartRefreshLayout mSmartRefreshLayout;

    private ApplyShopAddressAdapter adapter;

    /**
     * Overwritten in initView from EXTRA_ID; -1 remains when the extra is missing and is then sent
     * to the server as-is.
     */
    private int shopId = -1;

    // 用户位置
    private String longitude = "0";
    /**
     * Kept as strings because they go straight into the request parameters; both stay "0" until a
     * location fix succeeds.
     */
    private String latitude = "0";

    // 是否刷新
    private boolean isRefresh = true;
    /**
     * Created in startLocation and released in onDestroy.
     */
    private AMapLocationClient mLocationClient;
    /**
     * Page that the next load-more requests. showShops sets it to the page just received plus one,
     * so after page 1 arrives it is 2. A failed request leaves it unchanged, so the next load-more
     * asks for the same page again.
     */
    private int pageNum = 1;

    // 是否进入活动商家
    private boolean isActivity;
    // 进入类型
    private int type = 0;

    /**
     * The extra keys must match the ones initView reads; a caller that leaves out the type is read
     * back as -1, not as the field's initial 0.
     */
    public static void start(Context context, int shopId, boolean isActivity, int type) {
        Intent intent = new Intent(context, ApplyShopAddressActivity.class);
        intent.putExtra("EXTRA_ID", shopId);
        intent.putExtra("EXTRA_IS_ACTIVITY", isActivity);
        intent.putExtra("EXTRA_TYPE", type);
        context.startActivity(intent);
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true);
        // Dark status-bar icons only take effect from API 23, so older versions get a 0.3 alpha on
        // the white bar to keep light icons readable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3f);
        }
        immersionBar.init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_shop_address;
    }

    @Override
    protected void initView() {
        showTitle("适用门店", false);
        setLeftIconListener(R.mipmap.icon_back, view -> finish());

        Intent intent = getIntent();
        shopId = intent.getIntExtra("EXTRA_ID", -1);
        isActivity = intent.getBooleanExtra("EXTRA_IS_ACTIVITY", false);
        // Only 0, 1 and 2 select an endpoint when isActivity is true; any other value, including
        // this -1 default, matches no case and sends no request.
        type = intent.getIntExtra("EXTRA_TYPE", -1);

        // 初始化列表
        initRecyclerView();
        // 初始化监听器
        initListeners();
        // 验证定位权限
        requestLocationPermission();
    }

    private void initRecyclerView() {
        // 设置适配器
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rv_apply_shop_address.setLayoutManager(manager);
        // The adapter starts with no data; rows only arrive through showShops.
        adapter = new ApplyShopAddressAdapter(null);
        // The spacer header is added before setAdapter.
        adapter.addHeaderView(createHeaderView());
        rv_apply_shop_address.setAdapter(adapter);
    }

    private View createHeaderView() {
        // Passing the parent gives the header its layout params, and false leaves attaching it to
        // the adapter.
        return getLayoutInflater().inflate(R.layout.item_view_5dp, (ViewGroup) rv_apply_shop_address.getParent(), false);
    }

    private void initListeners() {
        // 设置刷新
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh always requests page 1, whatever pageNum holds, and marks the
                // response as a replacement.
                isRefresh = true;
                if (isActivity) {
                    // The type picks the endpoint: 0 nearby, 1 hot, 2 top. loadShops uses the same
                    // mapping.
                    switch (type) {
                        case 0:
                            requestNearbyShops(shopId, longitude, latitude, 1, 10);
                            break;
                        case 1:
                            requestHotShops(shopId, longitude, latitude, 1, 10);
                            break;
                        case 2:
                            requestTopShops(shopId, longitude, latitude, 1, 10);
                            break;
                    }
                } else {
                    // 请求商家列表
                    requestShops(shopId, longitude, latitude, 1, 10);
                }
            }
        });
        // 设置加载
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // With isRefresh false, showShops appends the response, and an empty page turns
                // load-more off.
                isRefresh = false;
                if (isActivity) {
                    switch (type) {
                        case 0:
                            // pageNum here is the value left by the last successful showShops.
                            requestNearbyShops(shopId, longitude, latitude, pageNum, 10);
                            break;
                        case 1:
                            requestHotShops(shopId, longitude, latitude, pageNum, 10);
                            break;
                        case 2:
                            requestTopShops(shopId, longitude, latitude, pageNum, 10);
                            break;
                    }
                } else {
                    // 请求商家列表
                    requestShops(shopId, longitude, latitude, pageNum, 10);
                }
            }
        });

        // 适配器
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // The cast is needed because the listener receives the adapter with a generic type.
            ApplyShopAddressBean bean = (ApplyShopAddressBean) adapter.getData().get(position);
            // The map screen's start takes longitude before latitude.
            ApplyShopAddressMapActivity.start(this, Double.valueOf(bean.lng), Double.valueOf(bean.lat), bean.addr);
        });

        // 设置重试监听器
        setRetryListener(v -> loadShops());
    }

    private void requestLocationPermission() {
        // Location starts whether permission is granted or denied, so the list loads either way.
        // Without a valid fix, the listener keeps the held coordinates.
        if (!AndPermission.hasPermissions(this, Permission.Group.LOCATION)) {
            AndPermission.with(this).runtime()
                    .permission(Permission.Group.LOCATION)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            startLocation();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(@NonNull List<String> permissions) {
                            startLocation();
                        }
                    })
                    .start();
        } else {
            startLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client, so that no late location reloads a closed screen.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // The loading indicator covers the wait for the fix; loadShops shows it again before the
        // request.
        showLoading();
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // With a single fix, the listener normally fires once, and that gives one call to
        // loadShops.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        //初始化AMapLocationClient
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //设置定位监听
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Coordinates are updated only for a non-null location whose getErrorCode() is 0. On any
                // other result the list still loads with the last held values, initially "0".
                if (location != null && location.getErrorCode() == 0) {
                    longitude = location.getLongitude() + "";
                    latitude = location.getLatitude() + "";
                }
                // The list loads even when the fix fails, so the screen never waits on a location
                // that did not arrive.
                loadShops();
            }
        });
        //开启定位
        mLocationClient.startLocation();
    }

    /**
     * 加载商家
     */
    private void loadShops() {
        showLoading();
        // Forcing isRefresh true makes the response replace the rows and set the loading state,
        // even if a load-more ran before.
        isRefresh = true;
        showLoadingState();
        if (isActivity) {
            switch (type) {
                case 0:
                    requestNearbyShops(shopId, longitude, latitude, 1, 10);
                    break;
                case 1:
                    requestHotShops(shopId, longitude, latitude, 1, 10);
                    break;
                case 2:
                    requestTopShops(shopId, longitude, latitude, 1, 10);
                    break;
            }
        } else {
            // 请求商家列表
            requestShops(shopId, longitude, latitude, 1, 10);
        }
    }

    /**
     * 请求附近门店
     */
    private void requestNearbyShops(int id, String longitude, String latitude, int pageNum, int pageSize) {
        // The subscription goes to addDisposable. Success and failure handling is the same in all
        // four request methods; only the service call differs.
        addDisposable(ApiClient.getInstance().getApiService()
                .getNearbyShopAddresses(id, longitude, latitude, pageNum, pageSize)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<ApplyShopAddressDataBean>() {
                    @Override
                    public void onSuccess(ApplyShopAddressDataBean dataBean) {
                        dismissLoading();
                        // restaurant_list may be null; showShops and the check below treat null
                        // the same as an empty list.
                        List<ApplyShopAddressBean> shops = dataBean.restaurant_list;
                        // 展示商家
                        showShops(pageNum, shops);
                        // The loading state changes only for a page-1 load. State 0 is used when
                        // rows came back and state 1 when page 1 was empty; a load-more response
                        // leaves it alone.
                        if (isRefresh) {
                            if (shops != null && shops.size() > 0) {
                                setLoadingState(0);
                            } else {
                                setLoadingState(1);
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        dismissLoading();
                        // finishLoading closes whichever gesture isRefresh says is running,
                        // marking it as failed.
                        finishLoading();
                        hideLoadingState();
                        // Codes from 300 to 399 show the server's message, for example 302; any
                        // other code, for example 500, shows the generic retry text.
                        if (code >= 300 && code < 400) {
                            ToastUtils.show(message);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }

    /**
     * 请求热门门店
     */
    private void requestHotShops(int id, String longitude, String latitude, int pageNum, int pageSize) {
        // The callbacks match requestNearbyShops; only getHotShopAddresses differs.
        addDisposable(ApiClient.getInstance().getApiService()
                .getHotShopAddresses(id, longitude, latitude, pageNum, pageSize)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<ApplyShopAddressDataBean>() {
                    @Override
                    public void onSuccess(ApplyShopAddressDataBean dataBean) {
                        dismissLoading();
                        List<ApplyShopAddressBean> shops = dataBean.restaurant_list;
                        // 展示商家
                        showShops(pageNum, shops);
                        if (isRefresh) {
                            if (shops != null && shops.size() > 0) {
                                setLoadingState(0);
                            } else {
                                setLoadingState(1);
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        dismissLoading();
                        finishLoading();
                        hideLoadingState();
                        if (code >= 300 && code < 400) {
                            ToastUtils.show(message);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }

    /**
     * 请求优选门店
     */
    private void requestTopShops(int id, String longitude, String latitude, int pageNum, int pageSize) {
        // The callbacks match requestNearbyShops; only getTopShopAddresses differs.
        addDisposable(ApiClient.getInstance().getApiService()
                .getTopShopAddresses(id, longitude, latitude, pageNum, pageSize)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<ApplyShopAddressDataBean>() {
                    @Override
                    public void onSuccess(ApplyShopAddressDataBean dataBean) {
                        dismissLoading();
                        List<ApplyShopAddressBean> shops = dataBean.restaurant_list;
                        // 展示商家
                        showShops(pageNum, shops);
                        if (isRefresh) {
                            if (shops != null && shops.size() > 0) {
                                setLoadingState(0);
                            } else {
                                setLoadingState(1);
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        dismissLoading();
                        finishLoading();
                        hideLoadingState();
                        if (code >= 300 && code < 400) {
                            ToastUtils.show(message);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }


    /**
     * 请求商家列表
     */
    private void requestShops(int id, String longitude, String latitude, int pageNum, int pageSize) {
        // Used when the screen was not opened from an activity shop, whatever type holds. The
        // callbacks match requestNearbyShops.
        addDisposable(ApiClient.getInstance().getApiService()
                .getShopAddresses(id, longitude, latitude, pageNum, pageSize)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<ApplyShopAddressDataBean>() {
                    @Override
                    public void onSuccess(ApplyShopAddressDataBean dataBean) {
                        dismissLoading();
                        List<ApplyShopAddressBean> shops = dataBean.restaurant_list;
                        // 展示商家
                        showShops(pageNum, shops);
                        if (isRefresh) {
                            if (shops != null && shops.size() > 0) {
                                setLoadingState(0);
                            } else {
                                setLoadingState(1);
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        dismissLoading();
                        finishLoading();
                        hideLoadingState();
                        if (code >= 300 && code < 400) {
                            ToastUtils.show(message);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }

    /**
     * pageNum is the page that was requested, not the field; the field becomes that page plus one.
     * A refresh of page 1 sets it to 2, and a load-more of page 2 sets it to 3.
     */
    private void showShops(int pageNum, List<ApplyShopAddressBean> shops) {
        this.pageNum = pageNum;
        this.pageNum++;

        if (isRefresh) {
            // A refresh turns load-more back on, because an earlier empty page may have switched
            // it off.
            mSmartRefreshLayout.setEnableLoadMore(true);
            mSmartRefreshLayout.finishRefresh(true);
            // A null list is swapped for an empty one, so replaceData clears the old rows instead
            // of receiving null.
            adapter.replaceData(shops != null ? shops : new ArrayList<ApplyShopAddressBean>());
        } else {
            mSmartRefreshLayout.finishLoadMore(true);
            // An empty load-more page keeps the existing rows, calls setEnableLoadMore(false) and tells the user
            // there is nothing more.
            if (shops != null && shops.size() > 0) {
                adapter.addData(shops);
            } else {
                mSmartRefreshLayout.setEnableLoadMore(false);
                ToastUtils.show("没有更多");
            }
        }
    }

    /**
     * Ends the running gesture as failed. The refresh or load-more choice comes from the shared
     * isRefresh flag.
     */
    private void finishLoading() {
        if (isRefresh) {
            mSmartRefreshLayout.finishRefresh(false);
        } else {
            mSmartRefreshLayout.finishLoadMore(false);
        }
    }

    // 适配器
    public class ApplyShopAddressAdapter extends BaseQuickAdapter<ApplyShopAddressBean, BaseViewHolder> {
        public ApplyShopAddressAdapter(List<ApplyShopAddressBean> datas) {
            super(R.layout.item_apply_shop_address, datas);
        }

        @Override
        protected void convert(BaseViewHolder helper, ApplyShopAddressBean item) {
            bindItem(helper, item);
        }

        protected void bindItem(BaseViewHolder holder, ApplyShopAddressBean bean) {
            // 店铺
            RoundedImageView riv_shop = holder.getView(R.id.riv_shop);
            // bg_load_square shows as the placeholder until the shop picture loads.
            GlideImageLoader.getInstance().loadImage(ApplyShopAddressActivity.this, riv_shop, bean.pic_url, R.mipmap.bg_load_square);
            holder.setText(R.id.tv_name, bean.name);

            // A distance of 0 leaves the distance label blank. Any other value is treated as
            // metres and shown in kilometres to two decimals, so 2500 becomes 2.5 before
            // NumberUtils.formatDecimal formats it.
            if (bean.distance == 0) {
                holder.setText(R.id.tv_address, bean.addr.trim());
                holder.setText(R.id.tv_address_distance, "");
            } else {
                holder.setText(R.id.tv_address, bean.addr.trim());
                holder.setText(R.id.tv_address_distance, "距离您" + NumberUtils.formatDecimal(Double.valueOf(bean.distance) / 1000, 2) + "公里");
            }
        }
    }
}
