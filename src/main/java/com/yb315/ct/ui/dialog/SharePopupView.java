/*
 * Builds a share card from a top picture, a mini-program code picture, a text and an amount, then
 * lets the user save it or send it through WechatShare. onCreate finds the views, wires the
 * buttons and starts both Glide loads, which write their results straight into the two image
 * views. Saving and both share actions first require both views to hold a drawable, then draw
 * contentLayout into a bitmap with the save label hidden. Sharing compresses that bitmap on an io
 * thread and hands the bitmap and bytes to WechatShare on the main thread. Saving writes the
 * bitmap through ImageSaver on the calling thread.
 */
package com.yb315.ct.ui.dialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.core.BottomPopupView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.yb315.ct.R;
import com.yb315.ct.util.ImageSaver;
import com.yb315.ct.util.ScreenUtils;
import com.yb315.ct.wechat.WechatShare;

import java.util.List;

public class SharePopupView extends BottomPopupView {
    private Activity activity;
    private LinearLayout contentLayout;
    private RoundedImageView topImage;
    private ImageView xcxImage;
    private TextView saveText;
    private LinearLayout moneyLayout;
    private TextView moneyText;
    private TextView shareText;
    private TextView xcxNoticeText;
    /**
     * Chooses the notice text and whether the amount row shows. -1 is only the default until the
     * constructor assigns the real value.
     */
    private int type = -1;
    private String topImageUrl = "";
    private String xcxImageUrl = "";
    private String shareContent = "";
    /**
     * Shown only when type is 2.
     */
    private String moneyValue = "";

    public SharePopupView(@NonNull Activity activity,int type,String topImage,String xcx,String content,String money) {
        super(activity);
        this.activity = activity;
        this.type = type;
        this.topImageUrl = topImage;
        this.xcxImageUrl = xcx;
        this.shareContent = content;
        this.moneyValue = money;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        contentLayout = findViewById(R.id.ly_share_content);
        topImage = findViewById(R.id.riv_top);
        xcxNoticeText = findViewById(R.id.iv_xcx_notice);
        xcxImage = findViewById(R.id.iv_xcx);
        saveText = findViewById(R.id.tv_save);
        moneyLayout = findViewById(R.id.ly_money);
        moneyText = findViewById(R.id.tv_money);
        shareText = findViewById(R.id.tv_share_txt);
        bindClickListeners();
        loadImages();
    }

    private void bindClickListeners(){
        findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        saveText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android Q on, saving goes ahead without a runtime storage permission
                // request, while older versions ask for the storage group first.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){//Android Q 及以上
                    saveToAlbum();
                }else {// 低于 Android Q
                    checkPermissionAndSave();
                }

            }
        });

        findViewById(R.id.ly_session).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSession();
            }
        });

        findViewById(R.id.ly_time_line).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTimeLine();
            }
        });
    }

    private void loadImages(){
        // A failed load sets nothing, and onLoadCleared also leaves the view's current bitmap in
        // place.
        Glide.with(getContext())
                .asBitmap()
                .load(topImageUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        topImage.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });

        Glide.with(getContext())
                .asBitmap()
                .load(xcxImageUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        xcxImage.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });

        // For example, type 2 with money "9.9" shows the dish notice and an amount row reading
        // 9.9. Types 0 and 1, and any other value, hide that row.
        switch (type){
            case 0:
                xcxNoticeText.setText("长按了解活动详情");
                moneyLayout.setVisibility(View.GONE);
                break;
            case 1:
                xcxNoticeText.setText("长按领取会员卡");
                moneyLayout.setVisibility(View.GONE);
                break;
            case 2:
                xcxNoticeText.setText("长按了解菜品详情");
                moneyLayout.setVisibility(View.VISIBLE);
                moneyText.setText(moneyValue);
                break;
            default:
                xcxNoticeText.setText("长按了解详情");
                moneyLayout.setVisibility(View.GONE);
                break;
        }
        shareText.setText(shareContent);
    }

    private void shareSession(){
        Drawable topDrawable = topImage.getDrawable();
        Drawable xcxDrawable = xcxImage.getDrawable();
        // This check stops a half-loaded card from being captured and sent.
        if (topDrawable==null || xcxDrawable == null){
            ToastUtils.show("图片未加载完成");
        }else {
            shareImage(0);
            // dismiss runs right after shareImage subscribes, before compression finishes. The
            // chain keeps its own references to the bitmap and type, and its Disposable is not
            // stored, so closing the sheet does not cancel it.
            dismiss();
        }
    }

    private void shareTimeLine(){
        Drawable topDrawable = topImage.getDrawable();
        Drawable xcxDrawable = xcxImage.getDrawable();
        if (topDrawable==null || xcxDrawable == null){
            ToastUtils.show("图片未加载完成");
        }else {
            shareImage(1);
            dismiss();
        }
    }

    /**
     * type here is the share target, 0 for chat and 1 for timeline as the two callers pass, and it
     * shadows the field of the same name.
     */
    private void shareImage(int type){
        // The save label is hidden only around the capture, so it is not drawn into the shared
        // image, and it is shown again straight after.
        saveText.setVisibility(View.GONE);
        // The capture uses the layout's current width and height, so it relies on the sheet having
        // already been laid out.
        Bitmap bitmap = ScreenUtils.captureView(contentLayout, contentLayout.getWidth(), contentLayout.getHeight());
        saveText.setVisibility(View.VISIBLE);

        Observable.create(new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(ObservableEmitter<byte[]> e) throws Exception {
                // subscribeOn below runs compression on the io scheduler, and observeOn brings the
                // result back to the main thread for the WechatShare call.
                byte[] array = ImageSaver.compressToSize(bitmap, 32);
                e.onNext(array);
                e.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<byte[]>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(byte[] array) {
                        shareBytes(array);
                    }

                    private void shareBytes(byte[] array){
                        WechatShare.getInstance().shareImage(bitmap,array, type);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached if compression throws inside subscribe. The toast is the only
                        // report of the failure.
                        ToastUtils.show("分享失败，请重试");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void checkPermissionAndSave() {
        // If the storage group is already granted, saving happens at once. Otherwise it happens
        // only from the grant callback, and a denial does nothing.
        if (!AndPermission.hasPermissions(getContext(), Permission.Group.STORAGE)) {
            AndPermission.with(getContext())
                    .runtime()
                    .permission(Permission.Group.STORAGE)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            saveToAlbum();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(@NonNull List<String> data) {

                        }
                    })
                    .start();
        } else {
            saveToAlbum();
        }
    }

    /**
     * Also reached directly from the grant callback and on Android Q and later, so it repeats the
     * drawable check itself.
     */
    private void saveToAlbum() {
        Drawable topDrawable = topImage.getDrawable();
        Drawable xcxDrawable = xcxImage.getDrawable();
        if (topDrawable == null || xcxDrawable == null) {
            ToastUtils.show("图片未加载完成");
            return;
        }

        saveText.setVisibility(View.GONE);
        Bitmap bitmap = ScreenUtils.captureView(contentLayout, contentLayout.getWidth(), contentLayout.getHeight());
        saveText.setVisibility(View.VISIBLE);

        // A null capture and a false result from saveBitmap both end in the same failure toast.
        if (bitmap != null) {
            if (ImageSaver.saveBitmap(activity, bitmap)) {
                ToastUtils.show("保存成功");
            } else {
                ToastUtils.show("保存失败，请重试");
            }
        } else {
            ToastUtils.show("保存失败，请重试");
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_share;
    }
}
