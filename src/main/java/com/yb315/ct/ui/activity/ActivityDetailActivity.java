/*
 * Shows one store activity's details and lets the user share it. initView reads the id and type
 * extras that start puts on the Intent, then loadData uses the type to pick one of three detail
 * endpoints. Each successful load stores the bean in activityDetail and fills the views through
 * bindDetail; each failed load switches to loading state 2, and the retry listener registered in
 * initView runs loadData again. The share button runs a chain: loadShareData fetches share info,
 * showShareSelect downloads and compresses the logo, then a channel picker opens. Its mini-program
 * channel calls showSharePopup, which needs activityDetail from an earlier successful load.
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
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.ActivityDetailBean;
import com.yb315.ct.bean.ShareBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.util.ImageSaver;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.image.GlideImageLoader;
import com.yb315.ct.wechat.WechatShare;
import com.yb315.ct.ui.dialog.SharePopupView;
import com.yb315.ct.ui.dialog.ShareSelectPopupView;

/**
 * 活动详情页
 */

public class ActivityDetailActivity extends BaseActivity {

    /**
     * Filled by ActivityDetailActivity_ViewBinding when the layout is bound and set back to null
     * by its unbind, so these views are only usable between those two calls.
     */
    @BindView(R.id.riv_activity)
    RoundedImageView riv_activity;
    @BindView(R.id.tv_activity_title)
    TextView tv_activity_title;
    @BindView(R.id.tv_activity_detail_title)
    TextView tv_activity_detail_title;
    @BindView(R.id.tv_invalid_time)
    TextView tv_invalid_time;
    @BindView(R.id.tv_suit_type)
    TextView tv_suit_type;
    @BindView(R.id.tv_min_money)
    TextView tv_min_money;
    @BindView(R.id.tv_discount)
    TextView tv_discount;
    @BindView(R.id.tv_suit_time_week)
    TextView tv_suit_time_week;
    @BindView(R.id.tv_suit_time)
    TextView tv_suit_time;
    @BindView(R.id.tv_share_bonus)
    TextView tv_share_bonus;
    @BindView(R.id.tv_description)
    TextView tv_description;
    /**
     * Hidden in initView when the user is a headquarters account, so onClick's share branch can
     * then only run for other users.
     */
    @BindView(R.id.bt_share)
    Button bt_share;

    /**
     * While a popup field is non-null and showing, the next call to its show method closes it
     * instead of opening another one.
     */
    private SharePopupView sharePopup;
    private ShareSelectPopupView shareSelectPopup;

    /**
     * Stays null until a detail request succeeds; bindDetail and showSharePopup both check for
     * null before reading it.
     */
    private ActivityDetailBean activityDetail;

    /**
     * Both defaults are overwritten in initView from the Intent extras, whose fallback is -1; a
     * detailType of -1 matches no case in loadData, so no request is made.
     */
    private int detailType = 0;
    private int activityId = -1;

    /**
     * The type chosen here decides the endpoint in loadData, for example type 2 loads through
     * getRestaurantActivityDetail; callers must pass 0, 1 or 2.
     */
    public static void start(Context context, int id, int type) {
        Intent intent = new Intent(context, ActivityDetailActivity.class);
        intent.putExtra("EXTRA_A_ID", id);
        intent.putExtra("EXTRA_TYPE", type);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        showTitle("门店活动", false);
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Only the value 1 hides the share button; any other value leaves it visible.
        bt_share.setVisibility(user.getIsHeadQuarters() == 1 ? View.GONE : View.VISIBLE);

        Intent intent = getIntent();
        activityId = intent.getIntExtra("EXTRA_A_ID", -1);
        detailType = intent.getIntExtra("EXTRA_TYPE", -1);

        // Registered before the first load, so a retry reuses the activityId and detailType read
        // just above.
        setRetryListener();
        loadData();
    }

    //加载活动详情
    private void loadData() {
        // Each of the three load methods also calls showLoading, so a page-level loading state and
        // a loading dialog are both shown during a request.
        showLoadingState();
        switch (detailType) {
            case 0:
                loadActivityDetail(activityId);
                break;
            case 1:
                loadUserActivityDetail(activityId);
                break;
            case 2:
                loadRestaurantActivityDetail(activityId);
                break;
        }
    }

    private void setRetryListener() {
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true);
        // Dark status-bar icons need API 23, so older versions get a 0.3 alpha on the status bar
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3f);
        }
        immersionBar.init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail_activity;
    }

    /**
     * Reached through the debounced listeners set up in ActivityDetailActivity_ViewBinding.
     */
    @OnClick({R.id.ly_apply_shop_address, R.id.bt_share})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_share:
                loadShareData(activityId);
                break;
            case R.id.ly_apply_shop_address:
                // Passes the same id and detailType, so the address page matches the endpoint
                // family used for this detail.
                ApplyShopAddressActivity.start(this, activityId, true, detailType);
                break;
        }
    }

    /**
     * loadActivityDetail, loadUserActivityDetail and loadRestaurantActivityDetail differ only in
     * which endpoint they call; the handling of success and failure is the same in each.
     */
    private void loadActivityDetail(int id) {
        showLoading();
        addDisposable(ApiClient.getInstance()
                .getApiService()
                .getActivityDetail(id)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<ActivityDetailBean>() {
                    @Override
                    public void onSuccess(ActivityDetailBean bean) {
                        dismissLoading();
                        // The bean is stored before bindDetail runs, because bindDetail reads the
                        // field rather than taking a parameter.
                        activityDetail = bean;
                        bindDetail();
                        // State 0 clears the loading state only after the views hold the new data.
                        setLoadingState(0);
                    }

                    @Override
                    public void onFail(int errorCode, String message) {
                        dismissLoading();
                        // State 2 is the failure state, whose retry listener calls loadData.
                        setLoadingState(2);
                        // Only codes 300 to 399 show the server's message; for example 301 shows
                        // message, while 404 or 500 show the generic retry text.
                        if (errorCode >= 300 && errorCode < 400) {
                            ToastUtils.show(message);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }

    private void loadUserActivityDetail(int id) {
        showLoading();
        addDisposable(ApiClient.getInstance()
                .getApiService()
                .getUserActivityDetail(id)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<ActivityDetailBean>() {
                    @Override
                    public void onSuccess(ActivityDetailBean bean) {
                        dismissLoading();
                        activityDetail = bean;
                        bindDetail();
                        setLoadingState(0);
                    }

                    @Override
                    public void onFail(int errorCode, String message) {
                        dismissLoading();
                        setLoadingState(2);
                        if (errorCode >= 300 && errorCode < 400) {
                            ToastUtils.show(message);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }

    private void loadRestaurantActivityDetail(int id) {
        showLoading();
        addDisposable(ApiClient.getInstance()
                .getApiService()
                .getRestaurantActivityDetail(id)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<ActivityDetailBean>() {
                    @Override
                    public void onSuccess(ActivityDetailBean bean) {
                        dismissLoading();
                        activityDetail = bean;
                        bindDetail();
                        setLoadingState(0);
                    }

                    @Override
                    public void onFail(int errorCode, String message) {
                        dismissLoading();
                        setLoadingState(2);
                        if (errorCode >= 300 && errorCode < 400) {
                            ToastUtils.show(message);
                        } else {
                            ToastUtils.show("加载失败，请重试");
                        }
                    }
                }));
    }

    /**
     * On a null detail nothing is written, so the views keep their layout defaults.
     */
    private void bindDetail() {
        if (activityDetail != null) {
            // The bg_load_rectangle image is passed to the loader along with the picture URL.
            GlideImageLoader.getInstance().loadImage(this, riv_activity, activityDetail.pic, R.mipmap.bg_load_rectangle);
            tv_activity_title.setText(activityDetail.title);
            // The same title goes into both title views.
            tv_activity_detail_title.setText(activityDetail.title);
            tv_invalid_time.setText(activityDetail.invalid_time);
            tv_suit_type.setText(activityDetail.suit_type_express);
            tv_min_money.setText(activityDetail.min_money_express);
            tv_discount.setText(activityDetail.discount_express);
            tv_suit_time_week.setText(activityDetail.suit_weekdays_express);
            tv_suit_time.setText(activityDetail.suit_time_express);
            tv_share_bonus.setText(activityDetail.share_bonus_express);
            tv_description.setText(activityDetail.description);
        }
    }

    /**
     * Toggles the channel picker: when it is open it is closed, otherwise the share logo is loaded
     * first, because every channel that shares directly needs the compressed image bytes.
     */
    public void showShareSelect(final ShareBean shareBean) {
        if (shareSelectPopup != null && shareSelectPopup.isShow()) {
            shareSelectPopup.dismiss();
            shareSelectPopup = null;
        } else {
            Glide.with(this)
                    .asBitmap()
                    .load(shareBean.logo)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull final Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            // Compression is wrapped in an Observable so it runs on an io thread
                            // through subscribeOn, while observeOn delivers the bytes back on the
                            // main thread where the popup is built.
                            Observable.create(new ObservableOnSubscribe<byte[]>() {
                                @Override
                                public void subscribe(ObservableEmitter<byte[]> emitter) throws Exception {
                                    // The bitmap is compressed with a size argument of 32 through
                                    // ImageSaver, and the resulting bytes are passed to the share
                                    // calls below.
                                    emitter.onNext(ImageSaver.compressToSize(bitmap, 32));
                                    emitter.onComplete();
                                }
                            }).observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(new Observer<byte[]>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(final byte[] imageBytes) {
                                            // This is where the loading dialog opened by
                                            // loadShareData finally closes on the success path.
                                            dismissLoading();
                                            // The popup is created only after the bytes are ready,
                                            // so every channel handler can use imageBytes.
                                            shareSelectPopup = (ShareSelectPopupView) new XPopup.Builder(ActivityDetailActivity.this)
                                                    .hasShadowBg(false)
                                                    .asCustom(new ShareSelectPopupView(ActivityDetailActivity.this))
                                                    .show();
                                            shareSelectPopup.setOnShareSelectListener(new ShareSelectPopupView.ShareSelectListener() {
                                                @Override
                                                public void onShareChannel(String type) {
                                                    // The first two cases share the same webpage data
                                                    // and differ only in the last argument, 0 or 1; the
                                                    // third case hands off to showSharePopup. Any other
                                                    // string matches no case and leaves the picker open.
                                                    switch (type) {
                                                        case "微信":
                                                            // The field is cleared after dismiss so the next
                                                            // showShareSelect call takes the open branch instead
                                                            // of the close branch.
                                                            shareSelectPopup.dismiss();
                                                            shareSelectPopup = null;
                                                            WechatShare.getInstance().shareWebpage(shareBean.url,
                                                                    shareBean.title,
                                                                    shareBean.content,
                                                                    imageBytes,
                                                                    0);
                                                            break;
                                                        case "朋友圈":
                                                            shareSelectPopup.dismiss();
                                                            shareSelectPopup = null;
                                                            WechatShare.getInstance().shareWebpage(shareBean.url,
                                                                    shareBean.title,
                                                                    shareBean.content,
                                                                    imageBytes,
                                                                    1);
                                                            break;
                                                        case "小程序":
                                                            shareSelectPopup.dismiss();
                                                            shareSelectPopup = null;
                                                            showSharePopup(shareBean);
                                                            break;
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // Reached when compression throws; the picker is never
                                            // shown.
                                            dismissLoading();
                                            ToastUtils.show("分享失败，请重试");
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // Reached when the logo at shareBean.logo cannot be loaded, so no
                            // picker opens and the loading dialog is closed here.
                            dismissLoading();
                            ToastUtils.show("获取分享数据失败，请重试");
                        }
                    });
        }
    }

    /**
     * Toggles like showShareSelect, and also needs a successfully loaded activityDetail for its
     * picture and title.
     */
    public void showSharePopup(ShareBean shareBean) {
        if (sharePopup != null && sharePopup.isShow()) {
            sharePopup.dismiss();
            sharePopup = null;
        } else if (activityDetail == null) {
            // Reads pic and title from activityDetail, so it opens only once a detail load has
            // succeeded.
            ToastUtils.show("加载失败，请重试");
        } else {
            // autoDismiss(false) keeps this popup open until dismiss is called on it, for example
            // by the next showSharePopup call.
            sharePopup = (SharePopupView) new XPopup.Builder(this)
                    .hasShadowBg(false)
                    .autoDismiss(false)
                    .asCustom(new SharePopupView(this, 0,
                            activityDetail.pic, shareBean.icon,
                            activityDetail.title, ""))
                    .show();
        }
    }

    /**
     * Starts the share chain. The request uses the same activityId as the detail load, but it does
     * not depend on the detail having loaded.
     */
    private void loadShareData(int id) {
        showLoading();
        addDisposable(ApiClient.getInstance()
                .getApiService()
                .getActivityShareInfo(id)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<ShareBean>() {
                    @Override
                    public void onSuccess(ShareBean bean) {
                        // The loading dialog stays up here; the share flow dismisses it only after
                        // the logo has been compressed, or when compression or the logo load fails.
                        showShareSelect(bean);
                    }

                    @Override
                    public void onFail(int errorCode, String message) {
                        // No share chain follows a failure, so the dialog must be closed here.
                        dismissLoading();
                        // Uses the same 300 to 399 rule as the detail loads, with a share-specific
                        // fallback text.
                        if (errorCode >= 300 && errorCode < 400) {
                            ToastUtils.show(message);
                        } else {
                            ToastUtils.show("获取分享数据失败，请重试");
                        }
                    }
                }));
    }
}
