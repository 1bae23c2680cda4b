/*
 * Shows the signed-in member's profile screen: avatar, name, restaurant line and bonus, all read
 * from the user object, and routes taps to other screens. Tapping the avatar opens a picker, and
 * either choice launches a square-cropped, compressed image pick with request code 188.
 * onActivityResult takes the first result, checks that the compressed file exists and passes it to
 * uploadAvatar. On success, uploadAvatar and requestUserMoney both write the server result into
 * user, save it, then call refreshUserInfo, so the views are redrawn from user rather than from
 * the response.
 */
package com.yb315.ct.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hjq.toast.ToastUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseFragment;
import com.yb315.ct.bean.MyResMoneyBean;
import com.yb315.ct.bean.UploadAvatarBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.ui.activity.AboutActivity;
import com.yb315.ct.ui.activity.MyBonusActivity;
import com.yb315.ct.ui.activity.PersonalEvaluateActivity;
import com.yb315.ct.ui.activity.PersonalQrCodeActivity;
import com.yb315.ct.ui.activity.PersonalSetActivity;
import com.yb315.ct.ui.dialog.ListPopupView;
import com.yb315.ct.util.RxSchedulers;
import com.yb315.ct.image.GlideImageEngine;
import com.yb315.ct.image.GlideImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MyFragment extends BaseFragment {

    /**
     * These views are assigned by MyFragment_ViewBinding and set back to null by its unbind.
     */
    @BindView(R.id.riv_user)
    RoundedImageView riv_user;
    @BindView(R.id.tv_name) TextView tv_name;
    @BindView(R.id.tv_name_buttom) TextView tv_name_buttom;
    @BindView(R.id.tv_bonus) TextView tv_bonus;
    @BindView(R.id.rl_personal_qr_code) RelativeLayout rl_personal_qr_code;

    /**
     * onActivityResult uploads the picked image only while this is 0.
     */
    private int requestType = 0;

    @Override
    protected void initView() {
        showTitle("个人中心", false);
        // This needs bound views and a non-null user when initView runs.
        refreshUserInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @OnClick({R.id.riv_user, R.id.rl_personal_qr_code, R.id.rl_personal_set, R.id.rl_personal_evaluate, R.id.rl_about, R.id.tv_withdraw_money})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.riv_user:
                showAvatarPicker();
                break;
            case R.id.rl_personal_qr_code:
                PersonalQrCodeActivity.start(activity);
                break;
            case R.id.rl_personal_set:
                PersonalSetActivity.start(activity);
                break;
            case R.id.rl_personal_evaluate:
                PersonalEvaluateActivity.start(activity);
                break;
            case R.id.rl_about:
                AboutActivity.start(activity);
                break;
            case R.id.tv_withdraw_money:
                MyBonusActivity.start(activity);
                break;
        }
    }

    /**
     * Copies the user fields into the views. The second text line joins two names with two spaces,
     * so S and R give "S  R". The QR-code row is hidden only when getIsHeadQuarters() is 1; 0 or
     * any other value shows it.
     */
    private void refreshUserInfo() {
        GlideImageLoader.getInstance().loadImage(activity, riv_user, user.getMemberAvatar(), R.mipmap.icon_user_default);
        tv_name.setText(user.getMemberRealname());
        tv_name_buttom.setText(user.getSaasName() + "  " + user.getRestaurantName());
        tv_bonus.setText(user.getMemberAllBonus());
        rl_personal_qr_code.setVisibility(user.getIsHeadQuarters() == 1 ? View.GONE : View.VISIBLE);
    }

    // 请求我的资源与奖金
    public void requestUserMoney() {
        // The request goes through RxSchedulers' transformer, and the subscription is handed to
        // addDisposable rather than kept locally.
        addDisposable(ApiClient.getInstance().getApiService()
                .getResMoney()
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<MyResMoneyBean>() {
                    @Override
                    public void onSuccess(MyResMoneyBean data) {
                        // refreshUserInfo reads from user, so the new values are set and
                        // saved before the views are redrawn.
                        user.setMemberWalletMoney(data.res_money);
                        // Wallet money is stored in user, but refreshUserInfo shows only the
                        // bonus, so tv_bonus is the only view that changes.
                        user.setMemberAllBonus(data.all_bonus_money);
                        user.save();
                        refreshUserInfo();
                    }

                    @Override
                    public void onFail(int code, String msg) {

                    }
                }));
    }

    /**
     * 上传头像
     */
    private void uploadAvatar(File avatarFile) {
        showLoading();
        // Builds a one-part multipart list: a form field named avatar, whose file name is the
        // local file's own name and whose body is the whole file.
        List<MultipartBody.Part> multipartBody = new ArrayList<>();
        // The part body is sent with the multipart/form-data media type, not an image type.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), avatarFile);
        multipartBody.add(MultipartBody.Part.createFormData("avatar", avatarFile.getName(), requestFile));
        addDisposable(ApiClient.getInstance().getApiService()
                .uploadAvatar(multipartBody)
                .compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new ApiCallback<UploadAvatarBean>() {
                    @Override
                    public void onSuccess(UploadAvatarBean data) {
                        // Both outcomes call dismissLoading to pair with showLoading in uploadAvatar.
                        // Without it, the loading state would stay on.
                        dismissLoading();
                        // complete_url from the response becomes the new avatar address, so the
                        // following refreshUserInfo loads the uploaded image.
                        user.setMemberAvatar(data.complete_url);
                        user.save();
                        refreshUserInfo();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissLoading();
                        // user is left unchanged on failure, so the old avatar stays on screen.
                        ToastUtils.show("上传头像失败，请重试");
                    }
                }));
    }

    // 头像选择框

    private void showAvatarPicker() {
        ListPopupView listPopupView = new ListPopupView(getActivity());
        // onItemSelected matches items by their text, so each label passed here must equal a case
        // label in that switch.
        listPopupView.setTitleAndItems("选择", "拍照", "相册");
        listPopupView.setConfirmHidden();
        // The confirm and cancel callbacks do nothing; only picking an item leads to an action.
        listPopupView.setCallbacks(new OnConfirmListener() {
            @Override
            public void onConfirm() {

            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {

            }
        }, new ListPopupView.ItemSelectListener() {
            @Override
            public void onItemSelected(String text) {
                switch (text) {
                    case "拍照": // 拍照
                        openCamera2();
                        break;
                    case "相册": // 相册
                        // -1 for both sizes is passed straight to maxCompressWidth and
                        // maxCompressHeight.
                        openGallery2(-1, -1);
                        break;
                }
            }
        });
        // The popup is shown only after all three callbacks are set on the custom view.
        new XPopup.Builder(getActivity())
                .asCustom(listPopupView).show();
    }

    // 选择

    private void openGallery2(int width, int height) {
        // Gallery pick: a single image, cropped to a 1:1 square without grid or oblique guides,
        // compressed, with the screen locked to portrait. The camera path uses the same request
        // code 188, so one branch in onActivityResult handles both.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_my_style)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .loadImageEngine(GlideImageEngine.getInstance())
                .selectionMode(PictureConfig.SINGLE) // 单选
                .enableCrop(true) // 打开裁剪
                .showCropGrid(false)
                .showCropOblique(false)
                .withAspectRatio(1, 1) //裁剪比例
                .maxCompressWidth(width)
                .maxCompressHeight(height)
                .compress(true)
                .forResult(188); //结果回调onActivityResult code
    }

    // 拍照

    private void openCamera2() {
        // Camera pick with the same 1:1 crop, compression and code 188 as openGallery2, but no
        // image engine, size limits or oblique setting are passed.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .theme(R.style.picture_my_style)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .enableCrop(true) // 打开裁剪
                .showCropGrid(false)
                .withAspectRatio(1, 1) //裁剪比例
                .compress(true)
                .forResult(188); //结果回调onActivityResult code
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call comes first so that other result handling still takes place.
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes fall through without any action.
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // A null or empty list does nothing; with single selection only the first item is
            // used.
            if (selectList != null && selectList.size() > 0) {
                final LocalMedia media = selectList.get(0);
                // 注意考虑图片压缩的情况
                if (requestType == 0) {
                    // Only the compressed output path is uploaded, and getCompressPath is read
                    // only when isCompressed is true; any other result gets a toast instead.
                    if (media.isCompressed()) {
                        File file = new File(media.getCompressPath());
                        // A missing file stops here, before any upload starts or the loading
                        // indicator is shown.
                        if(!file.exists()) {
                            ToastUtils.show("图片不存在，请重新选择");
                            return;
                        }
                        uploadAvatar(file);
                    } else {
                        ToastUtils.show("图片裁剪压缩失败，请重试");
                    }
                }
            }
        }
    }
}
