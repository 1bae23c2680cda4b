/*
 * Shows the detail screen for one food item. The id passed to start() is fetched from the API and
 * the result is kept in foodDetail. populateItems turns that result into a typed row list, which
 * FoodDetailAdapter binds as a header with an image banner, an optional activity section and a
 * footer row. Sharing runs as a chain: loadShareData fetches share info, showShareSelectPopup
 * loads and compresses its logo off the main thread and offers channels, and one channel leads on
 * to showSharePopup. The loading indicator and the two popup fields are state shared across these
 * steps.
 */
package com.yb315.ct.ui.activity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.ActivityBean;
import com.yb315.ct.bean.FoodDetailBean;
import com.yb315.ct.bean.ShareBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.ui.dialog.SharePopupView;
import com.yb315.ct.ui.dialog.ShareSelectPopupView;
import com.yb315.ct.ui.item.FoodDetailItem;
import com.yb315.ct.util.BannerImageLoader;
import com.yb315.ct.util.DensityUtils;
import com.yb315.ct.util.ImageSaver;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.util.ScreenUtils;
import com.yb315.ct.image.GlideImageLoader;
import com.yb315.ct.wechat.WechatShare;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情
 */
public class FoodDetailActivity extends BaseActivity {

    @BindView(R.id.rv_food_detail)
    RecyclerView rv_food_detail;
    @BindView(R.id.bt_share)
    Button bt_share;

    /**
     * Backs the recycler view; it is created empty in initRecyclerView and refilled through
     * replaceData.
     */
    private FoodDetailAdapter adapter;
    /**
     * Reused row list: populateItems clears and rebuilds it on each successful load, so rows never
     * pile up across retries.
     */
    private List<FoodDetailItem> items = new ArrayList<>();
    /**
     * Stays -1 when the launching intent carries no EXTRA_F_ID, and both the detail and the share
     * requests are then sent with -1.
     */
    private int foodId = -1;
    /**
     * Non-null while a popup created by showSharePopup may still be open; showSharePopup uses it
     * to toggle the popup closed.
     */
    private SharePopupView sharePopup;
    /**
     * Holds the channel popup built in showPopupWithImage; it is cleared whenever that popup is
     * dismissed from this class.
     */
    private ShareSelectPopupView shareSelectPopup;
    /**
     * Null until a detail response arrives with a body; populateItems and showSharePopup both do
     * nothing useful while it is null.
     */
    private FoodDetailBean foodDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_food_detail;
    }

    @Override
    protected void initView() {
        showTitle("商品详情", false);
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Users flagged 1 get neither the bottom share button nor the title-bar share icon.
        // Everyone else can start sharing from either, and both call loadShareData.
        if (user.getIsHeadQuarters() == 1) {
            bt_share.setVisibility(View.GONE);
        } else {
            bt_share.setVisibility(View.VISIBLE);
            setRightIconListener(R.mipmap.icon_share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads foodId when clicked, so it sees the value assigned from the intent
                    // below.
                    loadShareData(foodId);
                }
            });
        }

        Intent intent = getIntent();
        // Must be assigned before loadData, because requestDetail sends it with the request.
        foodId = intent.getIntExtra("EXTRA_F_ID", -1);

        initRecyclerView();

        // The retry action reruns the whole load, so a failed or empty detail can be fetched
        // again.
        setRetryListener();

        loadData();
    }

    public static void start(Context context, int foodId) {
        Intent intent = new Intent(context, FoodDetailActivity.class);
        intent.putExtra("EXTRA_F_ID", foodId);
        context.startActivity(intent);
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            immersionBar.statusBarAlpha(0.3f);
        immersionBar.init();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_food_detail.setLayoutManager(layoutManager);
        // Starts with no rows; populateItems supplies them once the detail has loaded.
        adapter = new FoodDetailAdapter(null);
        rv_food_detail.setAdapter(adapter);
    }

    private void setRetryListener() {
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    @OnClick({R.id.bt_share})
    void onClick(View view) {
        if (view.getId() == R.id.bt_share) {
            loadShareData(foodId);
        }
    }

    /**
     * Builds the rows by item type: header 0, then title 1 and one type-2 row per activity if any
     * exist, then footer 3. For example, two activities give types 0,1,2,2,3, and an empty or null
     * activity list gives 0,3. With foodDetail null nothing changes and the adapter keeps its
     * current rows.
     */
    private void populateItems() {
        if (foodDetail != null) {
            List<ActivityBean> activityList = foodDetail.activity_list;

            items.clear();

            items.add(new FoodDetailItem(0, foodDetail));

            if (activityList != null && activityList.size() > 0) {
                items.add(new FoodDetailItem(1, null));
                for (ActivityBean ac : activityList) {
                    items.add(new FoodDetailItem(2, ac));
                }
            }

            items.add(new FoodDetailItem(3, null));

            adapter.replaceData(items);
        }
    }

    /**
     * Entry point for both the first load and every retry.
     */
    private void loadData() {
        showLoading();
        requestDetail();
    }

    private void requestDetail() {
        showLoading();
        // The shared transformer moves the request to IO and delivers the result on the main
        // thread; addDisposable registers the subscription with the base activity.
        addDisposable(ApiClient.getInstance().getApiService().getFoodDetail(foodId)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<FoodDetailBean>() {
                    @Override
                    public void onSuccess(FoodDetailBean data) {
                        // The response is stored before populateItems runs, because populateItems
                        // reads the field rather than the argument.
                        foodDetail = data;
                        dismissLoading();
                        populateItems();
                        // State 0 when a body arrived, 1 when the call succeeded but the body was
                        // null.
                        if (foodDetail != null)
                            setLoadingState(0);
                        else
                            setLoadingState(1);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissLoading();
                        // Failure sets state 2. Codes 300–399 show the server's own message, and
                        // any other code shows a fixed retry text.
                        setLoadingState(2);
                        if (code >= 300 && code < 400) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }

    /**
     * 选择分享渠道
     */
    public void showShareSelectPopup(ShareBean shareModel) {
        // When a popup from a previous call exists and isShow() returns true, dismiss() is called, the field
        // is cleared and no new popup opens for this call.
        if (shareSelectPopup != null) {
            if (shareSelectPopup.isShow()) {
                shareSelectPopup.dismiss();
                shareSelectPopup = null;
                return;
            }
        }

        // Loads shareModel.logo as a bitmap. On success the bitmap is compressed and the channel
        // popup opens; if the load fails, the indicator is dismissed and a toast is shown. The
        // loading indicator shown by loadShareData stays up until one of these paths ends.
        Glide.with(this).asBitmap().load(shareModel.logo).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                Observable.create(new ObservableOnSubscribe<byte[]>() {
                    @Override
                    public void subscribe(ObservableEmitter<byte[]> emitter) throws Exception {
                        // compressToSize runs inside the Observable, so it executes on the IO
                        // scheduler. Its byte array becomes the thumbnail passed to shareWebpage
                        // below.
                        emitter.onNext(ImageSaver.compressToSize(resource, 32));
                        emitter.onComplete();
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<byte[]>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(byte[] value) {
                        showPopupWithImage(value);
                    }

                    public void showPopupWithImage(byte[] value) {
                        dismissLoading();
                        // The popup is built only after compression finishes, so every channel
                        // handler can use value.
                        shareSelectPopup = (ShareSelectPopupView) new XPopup.Builder(FoodDetailActivity.this)
                                .hasShadowBg(false).asCustom(new ShareSelectPopupView(FoodDetailActivity.this))
                                .show();

                        shareSelectPopup.setOnShareSelectListener(new ShareSelectPopupView.ShareSelectListener() {
                            @Override
                            public void onShareChannel(String channel) {
                                // A channel matched by no case does nothing and leaves the popup
                                // open. The two webpage cases differ only in the last shareWebpage
                                // argument, 0 or 1.
                                switch (channel) {
                                    case "微信":
                                        // The field is cleared before sharing, so the next share
                                        // builds a fresh popup instead of taking the isShow()/dismiss() path.
                                        shareSelectPopup.dismiss();
                                        shareSelectPopup = null;
                                        WechatShare.getInstance().shareWebpage(shareModel.url, shareModel.title, shareModel.content, value, 0);
                                        break;
                                    case "朋友圈":
                                        shareSelectPopup.dismiss();
                                        shareSelectPopup = null;
                                        WechatShare.getInstance().shareWebpage(shareModel.url, shareModel.title, shareModel.content, value, 1);
                                        break;
                                    case "小程序":
                                        shareSelectPopup.dismiss();
                                        shareSelectPopup = null;
                                        // Opens the second popup after the first is cleared; it
                                        // only toasts if the detail has not loaded yet.
                                        showSharePopup(shareModel);
                                        break;
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();
                        ToastUtils.show("分享失败，请重试");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }

            @Override
            public void onLoadFailed(@Nullable Drawable placeholder) {
                dismissLoading();
                ToastUtils.show("获取分享数据失败，请重试");
            }
        });
    }

    /**
     * Reads pic, name and price from foodDetail, so it opens only once the detail has loaded.
     * Calling it again while the popup exists and isShow() is true only closes it.
     */
    public void showSharePopup(ShareBean shareModel) {
        if (sharePopup != null) {
            if (sharePopup.isShow()) {
                sharePopup.dismiss();
                sharePopup = null;
                return;
            }
        }
        if (foodDetail == null) {
            ToastUtils.show("加载失败，请重试");
            return;
        }

        // Picture, name and price come from the loaded detail, while the icon comes from the share
        // response.
        sharePopup = (SharePopupView) new XPopup.Builder(this).hasShadowBg(false).autoDismiss(false)
                .asCustom(new SharePopupView(this, 2, foodDetail.pic, shareModel.icon, foodDetail.name, foodDetail.price)).show();
    }

    /**
     * On success progress is not hidden here; showShareSelectPopup hides it once the popup is
     * built, compression fails or the logo fails to load.
     */
    private void loadShareData(int id) {
        showLoading();
        addDisposable(ApiClient.getInstance().getApiService().getFoodShareInfo(id)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<ShareBean>() {
                    @Override
                    public void onSuccess(ShareBean data) {
                        showShareSelectPopup(data);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissLoading();
                        // Same split as the detail request: server message for codes 300–399, a
                        // fixed text otherwise.
                        if (code >= 300 && code < 400) {
                            ToastUtils.show(msg);
                        } else {
                            ToastUtils.show("获取分享数据失败，请重试");
                        }
                    }
                }));
    }

    /**
     * Maps FoodDetailItem types to layouts. The numbers used in populateItems must match these
     * addItemType registrations, and bindItem switches on the same numbers.
     */
    class FoodDetailAdapter extends BaseMultiItemQuickAdapter<FoodDetailItem, BaseViewHolder> {

        public FoodDetailAdapter(List<FoodDetailItem> data) {
            super(data);
            addItemType(0, R.layout.item_food_detail_header);
            addItemType(1, R.layout.item_food_detail_activity_title);
            addItemType(2, R.layout.item_food_detail_activity);
            addItemType(3, R.layout.item_view_75dp);
        }

        @Override
        protected void convert(BaseViewHolder helper, final FoodDetailItem item) {
            // All binding goes through bindItem, which casts item.getData() according to the view
            // type.
            bindItem(helper, item);
        }

        protected void bindItem(BaseViewHolder helper, FoodDetailItem item) {
            final Object detailData = item.getData();

            switch (helper.getItemViewType()) {
                case 0: {
                    // The price/count block shows only for type 0 users.
                    helper.setGone(R.id.ly_food_price_count, user.getIsHeadQuarters() == 0);

                    FoodDetailBean result = (FoodDetailBean) detailData;
                    final TextView tvCount = helper.getView(R.id.tv_count);
                    List<String> bannerList = result.banner_list;
                    // With no banner images, the main pic is added to the bean's own list. The
                    // banner then has at least one page and the counter starts at 1/1.
                    if (bannerList.size() == 0)
                        bannerList.add(result.pic);
                    // Captured once per bind and read later by the page listener below.
                    final int count = bannerList.size();
                    tvCount.setText("1/" + count);
                    Banner banner = helper.getView(R.id.banner);

                    ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
                    // The banner height equals the screen width in pixels.
                    layoutParams.height =
                            ScreenUtils.getScreenWidth(FoodDetailActivity.this);
                    banner.setLayoutParams(layoutParams);

                    // Auto-play is off and the click listener is empty, so pages change only by
                    // swiping.
                    banner.setImages(bannerList)
                            .setBannerStyle(0)
                            .setImageLoader(new BannerImageLoader())
                            .isAutoPlay(false)
                            .setOnBannerListener(new OnBannerListener() {
                                @Override
                                public void OnBannerClick(int position) {
                                }
                            })
                            .start();

                    banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Positions can fall outside 1..count: 0 is shown as the last image
                            // and anything above count as the first. With 3 images, position 0
                            // shows 3/3, 2 shows 2/3 and 4 shows 1/3.
                            if (position == 0) position = count;
                            if (position > count) position = 1;
                            tvCount.setText(position + "/" + count);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });

                    helper.setText(R.id.tv_food_name, result.name);
                    // The price string is shown as the bean holds it, with no formatting.
                    helper.setText(R.id.tv_food_price, result.price);
                    // Monthly sales and unit are joined with no separator between them.
                    helper.setText(R.id.tv_food_sales, "月售 " + result.month_statistic + result.unit);
                    helper.setText(R.id.tv_food_description, result.description);
                    break;
                }

                case 1:
                    // The title row's more link opens the activity list with a fixed title and 0.
                    helper.setOnClickListener(R.id.tv_activity_more, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityActivity.start(FoodDetailActivity.this,
                                    "门店活动", 0);
                        }
                    });
                    break;

                case 2:
                    final ActivityBean activityItem = (ActivityBean) detailData;
                    // 封面
                    RoundedImageView cover = helper.getView(R.id.riv_activity);
                    GlideImageLoader.getInstance().loadImage(FoodDetailActivity.this, cover, activityItem.pic, R.mipmap.bg_load_rectangle);

                    // 标题
                    helper.setText(R.id.tv_title, activityItem.title);

                    helper.setOnClickListener(R.id.rl_activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // activityItem is final so this handler can open that activity's
                            // detail by its id.
                            ActivityDetailActivity.start(FoodDetailActivity.this, activityItem.id, 0);
                        }
                    });
                    break;
            }
        }

    }

}
