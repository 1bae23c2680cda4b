/*
 * Shows the signed-in user's avatar, names and a QR code fetched from the server inside
 * ly_qr_code, and lets the user save or share that block as an image. initView registers a retry
 * action and calls loadQrCode, whose success stores the response and hands off to showUserInfo.
 * The QR image then loads through Glide and sets qrLoaded. Saving and sharing both capture
 * ly_qr_code as a bitmap and refuse while qrLoaded is false. Sharing opens a channel popup, then
 * compresses the capture off the main thread before passing it to WechatShare.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.QrCodeBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.util.ImageSaver;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.util.ScreenUtils;
import com.yb315.ct.image.GlideImageLoader;
import com.yb315.ct.wechat.WechatShare;
import com.yb315.ct.ui.dialog.ShareSelectPopupView;

import java.util.List;

public class PersonalQrCodeActivity extends BaseActivity {

    @BindView(R.id.riv_user)
    RoundedImageView riv_user;
    @BindView(R.id.iv_qr_code)
    ImageView iv_qr_code;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_name_buttom)
    TextView tv_name_buttom;
    @BindView(R.id.ly_qr_code)
    LinearLayout ly_qr_code;

    /**
     * Holds the last successful response and is replaced on each reload.
     */
    private QrCodeBean qrCodeBean;
    /**
     * True only after Glide delivers the QR bitmap; it is reset to false at the start of each QR
     * load and stays false if that load fails, which blocks save and share.
     */
    private boolean qrLoaded;
    /**
     * Non-null while a popup built by showSharePopup is tracked; it is cleared whenever this class
     * dismisses the popup.
     */
    private ShareSelectPopupView sharePopup;


    public static void start(Context context) {
        Intent starter = new Intent(context, PersonalQrCodeActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_qr_code;
    }


    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) immersionBar.statusBarAlpha(0.3f);
        immersionBar.init();
    }

    @Override
    protected void initView() {
        showTitle("我的二维码", false);
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Registers a retry action that reruns loadQrCode.
        setRetryListener();

        loadQrCode();

    }

    @OnClick({R.id.bt_save, R.id.bt_share})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_save:
                // From Android 10 on the image is saved without asking for the storage permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    saveQrCode();
                    return;
                }
                checkStoragePermissionAndSave();
                break;
            case R.id.bt_share:
                showSharePopup();
                break;
            default:
                break;
        }
    }

    private void setRetryListener() {
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadQrCode();
            }
        });
    }

    private void checkStoragePermissionAndSave() {
        // If the permission is already granted, the image is saved at once. Otherwise the storage
        // group is requested: granting saves, and denial does nothing and shows no message.
        if (!AndPermission.hasPermissions(this, Permission.Group.STORAGE)) {
            AndPermission.with(this)
                    .runtime()
                    .permission(Permission.Group.STORAGE)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            saveQrCode();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(@NonNull List<String> data) {

                        }
                    })
                    .start();
        } else saveQrCode();
    }

    private void saveQrCode() {
        if (qrLoaded) {
            // Captures ly_qr_code at its current laid-out size, so the saved image holds the
            // avatar, QR code and names as they appear on screen.
            if (ImageSaver.saveBitmap(this, ScreenUtils.captureView(ly_qr_code, ly_qr_code.getWidth(), ly_qr_code.getHeight()))) {
                ToastUtils.show("保存成功");
            } else ToastUtils.show("保存失败，请重试");
        } else {
            // Without a loaded QR bitmap nothing is captured and the failure message is shown.
            ToastUtils.show("保存失败，请重试");
        }
    }

    public void loadQrCode() {
        // Both the loading dialog and the page loading state are shown. Success calls
        // setLoadingState(0) and failure calls setLoadingState(2).
        showLoading();
        showLoadingState();
        addDisposable(ApiClient.getInstance().getApiService().getQrCode()
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<QrCodeBean>() {
                    @Override
                    public void onSuccess(QrCodeBean qrCodeBean) {
                        dismissLoading();
                        // Qualified with the outer class because the callback parameter has the
                        // same name as the field.
                        PersonalQrCodeActivity.this.qrCodeBean = qrCodeBean;
                        setLoadingState(0);
                        showUserInfo();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissLoading();
                        setLoadingState(2);
                        if (code >= 300 && code < 400) ToastUtils.show(msg);
                        else ToastUtils.show("加载失败，请重试");
                    }
                })
        );
    }

    private void showUserInfo() {
        // The avatar is loaded from user with a default placeholder; shareToWechat and
        // shareToMoments check that riv_user has a drawable before capturing.
        GlideImageLoader.getInstance().loadImage(this, riv_user, user.getMemberAvatar(), R.mipmap.icon_user_default);
        if (qrCodeBean != null) {
            qrLoaded = false;
            // asBitmap with a SimpleTarget yields the decoded Bitmap directly, so qrLoaded is set
            // only once the image is actually in the view.
            Glide.with(this)
                    .asBitmap()
                    .load(qrCodeBean.qr_code)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            iv_qr_code.setImageBitmap(resource);
                            qrLoaded = true;
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable placeholder) {

                        }
                    });
        }
        // Names come from user rather than the response, so they are set even when
        // qrCodeBean is null.
        tv_name.setText(user.getMemberRealname());
        tv_name_buttom.setText(user.getSaasName() + "  " + user.getRestaurantName());
    }

    /**
     * Works as a toggle. If a popup exists and isShow() returns true, it is closed with dismiss() and
     * dropped. Otherwise a new one is built.
     */
    public void showSharePopup() {
        if (sharePopup != null && sharePopup.isShow()) {
            sharePopup.dismiss();
            sharePopup = null;
        } else {
            // The popup is built without a shadow background, and the shown view is cast back to
            // ShareSelectPopupView so a listener can be attached.
            sharePopup = (ShareSelectPopupView) new XPopup.Builder(this)
                    .hasShadowBg(false)
                    .asCustom(new ShareSelectPopupView(this, true))
                    .show();
            sharePopup.setOnShareSelectListener(new ShareSelectPopupView.ShareSelectListener() {
                @Override
                public void onShareChannel(String channel) {
                    switch (channel) {
                        case "微信":
                            // The field is cleared after dismiss(), so the next tap on share builds a
                            // fresh popup.
                            sharePopup.dismiss();
                            sharePopup = null;
                            shareToWechat();
                            break;
                        case "朋友圈":
                            sharePopup.dismiss();
                            sharePopup = null;
                            shareToMoments();
                            break;
                        // Other channel labels are ignored and leave the popup open.
                        default:
                            break;
                    }
                }
            });
        }
    }

    private void shareToWechat() {
        // Capturing before both images are present would share a layout with blank image areas, so
        // the share stops here with a message.
        if (riv_user.getDrawable() == null || !qrLoaded) {
            ToastUtils.show("图片未加载完成");
            return;
        }
        // 0: WeChat chat
        shareQrCode(0);
    }

    private void shareToMoments() {
        if (riv_user.getDrawable() == null || !qrLoaded) {
            ToastUtils.show("图片未加载完成");
            return;
        }
        // 1: WeChat Moments
        shareQrCode(1);
    }

    private void shareQrCode(final int shareType) {
        // The capture is taken on the calling main thread, before any work moves to the io
        // scheduler.
        final Bitmap bitmap = ScreenUtils.captureView(ly_qr_code, ly_qr_code.getWidth(), ly_qr_code.getHeight());
        Observable.create(new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(ObservableEmitter<byte[]> emitter) throws Exception {
                // ImageSaver.compressToSize runs on the io scheduler; the original bitmap and the
                // compressed bytes are both handed to WechatShare.
                emitter.onNext(ImageSaver.compressToSize(bitmap, 32));
                emitter.onComplete();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<byte[]>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(byte[] bytes) {
                        WechatShare.getInstance().shareImage(bitmap, bytes, shareType);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any exception thrown during compression ends here as a toast.
                        ToastUtils.show("分享失败，请重试");
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

}
