/*
 * Shows one membership card fetched by id and lets the user share it. start puts the id in the
 * intent, initView reads it into cardId, and loadCardDetail fetches the card, keeps it in
 * cardDetail and copies it into the bound views. The share button runs loadShareData, which passes
 * the returned ShareBean to showShareSelect. That method loads the logo as a bitmap, compresses it
 * off the main thread and opens a channel picker. Each picker channel either hands the bytes to
 * WechatShare with a scene argument of 0 or 1, or opens showSharePopup, which also needs
 * cardDetail. The cardId, cardDetail and two popup fields are the state shared across these
 * callbacks.
 */
package com.yb315.ct.ui.activity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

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
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.ShareBean;
import com.yb315.ct.bean.VIPCardDetailBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.ui.dialog.SharePopupView;
import com.yb315.ct.ui.dialog.ShareSelectPopupView;
import com.yb315.ct.ui.dialog.TitleContentPopupView;
import com.yb315.ct.util.ImageSaver;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.image.GlideImageLoader;
import com.yb315.ct.wechat.WechatShare;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 会员卡详情页
 */
public class VIPCardDetailActivity extends BaseActivity {

    /**
     * Assigned by VIPCardDetailActivity_ViewBinding's constructor, which looks up each annotated
     * id and throws if the view is missing or has another type.
     */
    @BindView(R.id.riv_vip)
    RoundedImageView riv_vip;
    @BindView(R.id.tv_vip_count)
    TextView tv_vip_count;
    @BindView(R.id.tv_vip_card_name)
    TextView tv_vip_card_name;

    /**
     * Detail section; the title is written both here and into tv_vip_card_name.
     */
    @BindView(R.id.tv_detail_vip_card_name)
    TextView tv_detail_vip_card_name;
    @BindView(R.id.tv_detail_vip_card_valid_time)
    TextView tv_detail_vip_card_valid_time;
    @BindView(R.id.tv_detail_vip_card_gift_money)
    TextView tv_detail_vip_card_gift_money;
    @BindView(R.id.tv_detail_vip_card_info)
    TextView tv_detail_vip_card_info;

    /**
     * Hidden in initView when the user's getIsHeadQuarters() is 1, so loadShareData is reachable
     * only for other users.
     */
    @BindView(R.id.bt_share)
    Button bt_share;

    /**
     * -1 until initView reads the intent extra. It stays -1 if no extra was put, and that value
     * is still sent with the detail request.
     */
    private int cardId = -1;
    /**
     * Null until the first successful detail load; bindCardData skips when it is null, and
     * showSharePopup shows a toast instead of opening.
     */
    private VIPCardDetailBean cardDetail;

    /**
     * Non-null while that popup counts as open; each dismiss path clears it, so the next call to
     * showSharePopup or showShareSelect opens a fresh one.
     */
    private SharePopupView sharePopup;
    private ShareSelectPopupView shareSelectPopup;

    /**
     * The card id travels as the "EXTRA_CID" extra, which initView reads back.
     */
    public static void start(Context context, int cid) {
        Intent intent = new Intent(context, VIPCardDetailActivity.class);
        intent.putExtra("EXTRA_CID", cid);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_card_detail;
    }

    @Override
    protected void initStatusBar() {
        // immersionBar is held by the base class; settings are chained on it first and applied
        // together by init().
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true);
        // The extra statusBarAlpha(0.3f) setting is applied only below API 23 (Android 6.0), before init() is
        // called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3f);
        }
        immersionBar.init();
    }

    @Override
    protected void initView() {
        showTitle("", false);
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Any value other than 1, including 0, leaves the button visible.
        bt_share.setVisibility(user.getIsHeadQuarters() == 1 ? View.GONE : View.VISIBLE);
        cardId = getIntent().getIntExtra("EXTRA_CID", -1);
        // The retry listener reads the cardId field when it is clicked, so a retry asks for the
        // same card as the first load.
        setReloadListener();
        loadCardDetail(cardId);
    }

    private void setReloadListener() {
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCardDetail(cardId);
            }
        });
    }

    /**
     * The binding class routes clicks on these four ids here, each through its own debounced
     * listener.
     */
    @OnClick({R.id.bt_share, R.id.ly_apply_shop_address, R.id.ly_vip_give_volume, R.id.ly_vip_discount})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_share:
                loadShareData(cardId);
                break;
            case R.id.ly_apply_shop_address:
                ApplyShopAddressActivity.start(this, cardId, false, 0);
                break;
            case R.id.ly_vip_give_volume:
                // 送券
                ActivityActivity.startWithCid(this, "会员送券", 2, cardId);
                break;
            case R.id.ly_vip_discount:
                // 折扣
                showDiscountPopup();
                break;
        }
    }

    private void loadCardDetail(int cid) {
        // Both the loading dialog and the page loading state are set here; each callback below
        // replaces them.
        showLoading();
        showLoadingState();
        // addDisposable registers the subscription with the base class, and ApiCallback splits the
        // outcome into onSuccess and onFail.
        addDisposable(ApiClient.getInstance().getApiService().getVIPCardDetail(cid)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<VIPCardDetailBean>() {
                    @Override
                    public void onSuccess(VIPCardDetailBean resp) {
                        dismissLoading();
                        // The response is stored before bindCardData, which reads only the field.
                        cardDetail = resp;
                        bindCardData();
                        // Success sets state 0 after the views are filled; onFail sets 2.
                        setLoadingState(0);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissLoading();
                        setLoadingState(2);
                        // Codes from 300 through 399 show the server's message; for example 301
                        // shows msg, while 500 or 299 show the fixed retry text.
                        if (code >= 300 && code < 400)
                            ToastUtils.show(msg);
                        else
                            ToastUtils.show("加载失败，请重试");
                    }
                }));
    }

    private void bindCardData() {
        if (cardDetail != null) {
            GlideImageLoader.getInstance().loadImage(this, riv_vip, cardDetail.pic, R.mipmap.bg_load_rectangle);
            // For example a res_num of 5 is shown as "数量：5张".
            tv_vip_count.setText("数量：" + cardDetail.res_num + "张");
            tv_vip_card_name.setText(cardDetail.title);

            tv_detail_vip_card_name.setText(cardDetail.title);
            tv_detail_vip_card_valid_time.setText(cardDetail.invalid_time);
            tv_detail_vip_card_gift_money.setText(cardDetail.gift_money);
            tv_detail_vip_card_info.setText(cardDetail.description);
        }
    }

    private void showDiscountPopup() {
        TitleContentPopupView popup = new TitleContentPopupView(this);
        // Rate and categories come from cardDetail and are placed on two lines joined by a
        // newline.
        popup.setTitleAndContent("会员折扣", "折扣率：" + cardDetail.discount_express + "\n折扣品类：" + cardDetail.suit_type_express);
        popup.hideCancelButton();
        // The confirm listener has an empty body, and the cancel listener is null because the
        // cancel button is hidden.
        popup.setListeners(new OnConfirmListener() {
            @Override
            public void onConfirm() {
            }
        }, null);
        new XPopup.Builder(this)
                .asCustom(popup)
                .show();
    }

    /**
     * Acts as a toggle. If the popup exists and isShow() is true, it is closed with dismiss() and forgotten.
     * Otherwise the logo is fetched as a bitmap and compressed to bytes, and the picker opens once
     * the bytes arrive.
     */
    public void showShareSelect(final ShareBean shareBean) {
        if (shareSelectPopup != null && shareSelectPopup.isShow()) {
            shareSelectPopup.dismiss();
            shareSelectPopup = null;
        } else {
            // Glide delivers onResourceReady or onLoadFailed on the main thread; compression is
            // then moved to an io thread.
            Glide.with(this)
                    .asBitmap()
                    .load(shareBean.logo)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull final Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            Observable.create(new ObservableOnSubscribe<byte[]>() {
                                @Override
                                public void subscribe(ObservableEmitter<byte[]> emitter) throws Exception {
                                    // The compressed bytes are emitted once, then the stream
                                    // completes.
                                    emitter.onNext(ImageSaver.compressToSize(bitmap, 32));
                                    emitter.onComplete();
                                }
                            })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(new Observer<byte[]>() {
                                        @Override
                                        public void onSubscribe(Disposable disposable) {

                                        }

                                        @Override
                                        public void onNext(final byte[] bytes) {
                                            // This clears the loading dialog that loadShareData
                                            // left showing.
                                            dismissLoading();
                                            // The popup returned by show() is kept in the field so
                                            // a second showShareSelect call closes it instead of
                                            // opening another.
                                            shareSelectPopup = (ShareSelectPopupView) new XPopup.Builder(VIPCardDetailActivity.this)
                                                    .hasShadowBg(false)
                                                    .asCustom(new ShareSelectPopupView(VIPCardDetailActivity.this))
                                                    .show();
                                            shareSelectPopup.setOnShareSelectListener(new ShareSelectPopupView.ShareSelectListener() {
                                                @Override
                                                public void onShareChannel(String channel) {
                                                    // Each known channel dismisses the picker and clears
                                                    // the field before sharing. Any other channel string
                                                    // does nothing and the picker stays open.
                                                    switch (channel) {
                                                        case "微信":
                                                            shareSelectPopup.dismiss();
                                                            shareSelectPopup = null;
                                                            // The same url, title, content and compressed logo
                                                            // are sent for both channels; only the last argument
                                                            // differs, 0 here and 1 below.
                                                            WechatShare.getInstance().shareWebpage(shareBean.url, shareBean.title, shareBean.content, bytes, 0);
                                                            break;
                                                        case "朋友圈":
                                                            shareSelectPopup.dismiss();
                                                            shareSelectPopup = null;
                                                            WechatShare.getInstance().shareWebpage(shareBean.url, shareBean.title, shareBean.content, bytes, 1);
                                                            break;
                                                        case "小程序":
                                                            shareSelectPopup.dismiss();
                                                            shareSelectPopup = null;
                                                            // Uses the same ShareBean; showSharePopup still
                                                            // needs cardDetail to be loaded.
                                                            showSharePopup(shareBean);
                                                            break;
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // Compression failures end here, so loading is cleared
                                            // and no picker opens.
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
                            // If the logo cannot be loaded, no bytes are made, so loading is
                            // cleared here and the picker never opens.
                            dismissLoading();
                            ToastUtils.show("获取分享数据失败，请重试");
                        }
                    });
        }
    }

    /**
     * Same toggle as showShareSelect. It reads the picture and title from cardDetail, so it opens
     * only once the detail has loaded.
     */
    public void showSharePopup(ShareBean shareBean) {
        if (sharePopup != null && sharePopup.isShow()) {
            sharePopup.dismiss();
            sharePopup = null;
        } else if (cardDetail == null) {
            ToastUtils.show("加载失败，请重试");
        } else {
            // autoDismiss(false) keeps the popup from closing on its own; it closes through the
            // toggle above. The card's picture and title come from cardDetail and the icon from
            // the ShareBean.
            sharePopup = (SharePopupView) new XPopup.Builder(this)
                    .hasShadowBg(false)
                    .autoDismiss(false)
                    .asCustom(new SharePopupView(this, 1, cardDetail.pic, shareBean.icon, cardDetail.title, ""))
                    .show();
        }
    }

    private void loadShareData(int cid) {
        // Unlike loadCardDetail, only the dialog is shown and the page loading state is left
        // alone.
        showLoading();
        addDisposable(ApiClient.getInstance().getApiService().getVIPCardShareInfo(cid)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<ShareBean>() {
                    @Override
                    public void onSuccess(ShareBean resp) {
                        // Loading is left showing here. showShareSelect clears it after
                        // compression, or when the logo fails to load.
                        showShareSelect(resp);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissLoading();
                        // Same rule as the detail load: 300 to 399 show the server's message,
                        // anything else shows fixed text.
                        if (code >= 300 && code < 400)
                            ToastUtils.show(msg);
                        else
                            ToastUtils.show("获取分享数据失败，请重试");
                    }
                }));
    }
}
