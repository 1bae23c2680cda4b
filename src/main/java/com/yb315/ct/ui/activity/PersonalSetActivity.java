/*
 * Runs the personal settings screen, where each of three tapped views leads to a different action.
 * The password row and the safe-password row each open their own change screen. The logout button
 * opens a confirmation popup. Confirming calls the logout API, and both the success and failure
 * callbacks run the same local logout: a toast, clearing the stored default account id, opening
 * the login screen and calling finishAllExcept(LoginActivity.class) on the activity stack.
 */
package com.yb315.ct.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import butterknife.OnClick;

import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.yb315.ct.R;
import com.yb315.ct.account.AccountManager;
import com.yb315.ct.activity.ActivityStack;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.BaseResponseBean;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.ui.dialog.TitleContentPopupView;
import com.yb315.ct.util.RxSchedulers;

/**
 * 个人页面设置Activity
 *
 */
public class PersonalSetActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_set;
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        // Gives a white status bar with dark icons, and the content is laid out to fit inside the
        // system windows.
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true);
        // Dark status-bar icons need API 23 (M), so on older versions the white bar is given 0.3
        // alpha instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3f);
        }
        immersionBar.init();
    }

    @Override
    protected void initView() {
        showTitle("个人设置", false);
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The generated view binding attaches this one handler to all three ids, and the switch tells
     * the taps apart by view id.
     */
    @OnClick({R.id.rl_modify_psw, R.id.rl_modify_safe_psw, R.id.bt_logout})
    void onClick(View v){
        switch (v.getId()) {
            case R.id.rl_modify_psw:
                PersonalModifyPswActivity.start(this);
                break;
            case R.id.rl_modify_safe_psw:
                PersonalModifySafePswActivity.start(this);
                break;
            case R.id.bt_logout:
                showLogoutDialog();
                break;
        }
    }

    private void showLogoutDialog() {
        final TitleContentPopupView view = new TitleContentPopupView(this);
        // The content text is set to an empty string and its view is then hidden, so the popup
        // shows only the question.
        view.setTitleAndContent("确定退出登录？", "");
        view.hideContentView();
        view.setListeners(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Only the confirm callback starts logout, and no cancel listener is passed.
                logout();
            }
        }, null);
        new XPopup.Builder(this)
                .asCustom(view).show();
    }

    private void logout() {
        showLoading();
        // The request result is delivered on the main thread through ioToMainTransformer, and the
        // subscription is handed to addDisposable.
        addDisposable(ApiClient.getInstance().getApiService().logout()
                .compose(RxSchedulers.<BaseResponseBean>ioToMainTransformer())
                .subscribeWith(new ApiCallback<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean response) {
                        dismissLoading();
                        ToastUtils.show("已退出");
                        clearUserCache();
                        // The login screen is started before finishAllExcept is called, so the
                        // call is made after a LoginActivity has been launched.
                        LoginActivity.start(PersonalSetActivity.this);
                        ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        dismissLoading();
                        ToastUtils.show("已退出");
                        clearUserCache();
                        LoginActivity.start(PersonalSetActivity.this);
                        ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
                    }
                }));
    }

    private void clearUserCache() {
        // Clearing the user cache consists only of resetting the default account uuid to an empty
        // string.
        AccountManager.getInstance().setDefaultAccountUuid("");
    }

    /**
     * The intent carries no extras.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, PersonalSetActivity.class);
        context.startActivity(intent);
    }

}
