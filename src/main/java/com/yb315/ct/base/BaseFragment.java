/*
 * Abstract fragment base that mirrors the activity base. onCreateView inflates the layout, binds
 * the views and ButterKnife, loads the default account, and runs initView and then initData before
 * marking the fragment ready. The hosting activity is held from onAttach to onDetach and is used
 * for toolbar setup. onDestroy clears the subscriptions from addDisposable and dismisses the
 * loading dialog. BaseActivity checks isReady before forwarding keyboard changes to
 * onKeyboardChanged.
 */
package com.yb315.ct.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

import butterknife.ButterKnife;

import com.yb315.ct.R;
import com.yb315.ct.account.Account;
import com.yb315.ct.account.AccountManager;
import com.yb315.ct.weiget.loading.LoadingDialog;
import com.yb315.ct.weiget.loadinglayout.LoadingLayout;

public abstract class BaseFragment extends Fragment {

    protected Toolbar toolbar;
    protected TextView titleView;
    protected TextView rightTextView;
    protected ImageView rightIcon;
    protected ImageView leftIcon;

    protected ActionBar actionBar;
    protected LoadingLayout loadingLayout;
    protected boolean loadingVisible = true;

    private LoadingDialog loadingDialog;
    private CompositeDisposable disposables;
    /**
     * Set true once onCreateView finishes and never reset, even after the view is destroyed.
     */
    private boolean isReady;

    /**
     * Cast in onAttach, so a host that is not an AppCompatActivity throws ClassCastException. It
     * is null after onDetach.
     */
    protected AppCompatActivity activity;

    protected Account user;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and the default account are bound before initView runs. initData runs after
        // initView, and both finish before the view is returned.
        View v = inflater.inflate(getLayoutId(), container, false);
        // attachToRoot is false, so the container is used only for layout parameters.
        bindViews(v);
        ButterKnife.bind(this, v);
        // Read again each time the view is created, so a recreated view sees the current default
        // account.
        user = AccountManager.getInstance().getDefaultAccount();
        initView();
        initData();
        // Set last, so keyboard changes that arrive while initView or initData is running are not
        // forwarded.
        isReady = true;
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear disposes the current subscriptions and keeps the composite usable for later
        // addDisposable calls.
        cancelRequests();
        dismissLoading();
    }

    /**
     * Uses getActivity, so it should be called only while the fragment is attached.
     */
    public void showLoading() {
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog = LoadingDialog.create(getActivity())
                    .setStyle(LoadingDialog.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void bindViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        titleView = view.findViewById(R.id.tv_title);
        rightTextView = view.findViewById(R.id.tv_right);
        rightIcon = view.findViewById(R.id.iv_right);
        leftIcon = view.findViewById(R.id.iv_left);
        loadingLayout = view.findViewById(R.id.loading_layout);
    }

    private void setupToolbar(String title){
        // Does nothing when the fragment is detached, leaving actionBar unchanged. Otherwise this
        // fragment's toolbar becomes the host activity's support action bar.
        if (activity != null && isAdded()) {
            titleView.setText(title);
            if (toolbar != null && activity != null) {
                activity.setSupportActionBar(toolbar);
            }
            actionBar = activity.getSupportActionBar();
        }
    }

    public void showTitle(String title, boolean homeUp) {
        setupToolbar(title);
        setHomeUpEnabled(homeUp);
    }

    public void setLeftIcon(int id) {
        if (leftIcon != null) {
            leftIcon.setVisibility(View.VISIBLE);
            leftIcon.setImageResource(id);
        }
    }

    public void setLeftIconListener(int id, View.OnClickListener listener) {
        setLeftIcon(id);
        if (listener != null && leftIcon != null) {
            leftIcon.setOnClickListener(listener);
        }
    }

    /**
     * Unlike the activity version, it does not call setDisplayShowHomeEnabled.
     */
    public void setHomeUpEnabled(boolean enabled) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
            actionBar.setHomeAsUpIndicator(R.mipmap.icon_left_black);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    protected abstract int getLayoutId();
    protected abstract void initView();
    /**
     * Optional hook that runs right after initView, still inside onCreateView.
     */
    protected void initData() {

    }

    protected void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    protected void cancelRequests() {
        if (disposables != null) {
            disposables.clear();
        }
    }

    public boolean isReady() {
        return isReady;
    }

    protected void showLoadingState(){
        if (loadingLayout!=null) {
            loadingVisible = true;
            loadingLayout.showLoading();
        }
    }

    protected void hideLoadingState(){
        // Hides the loading view only once, until showLoadingState sets loadingVisible again.
        if (loadingLayout!=null && loadingVisible) {
            loadingVisible = false;
            loadingLayout.hideLoading();
        }
    }

    // 0: content, 1: empty, 2: error
    protected void setLoadingState(int status){
        if (loadingLayout != null) {
            // Cleared for any status; a value other than 0, 1 or 2 changes nothing on screen.
            loadingVisible = false;
            switch (status) {
                case 1:
                    loadingLayout.showEmpty();
                    break;
                case 0:
                    loadingLayout.showContent();
                    break;
                case 2:
                    loadingLayout.showError();
                    break;
            }
        }
    }

    protected void setRetryListener(View.OnClickListener listener){
        if (loadingLayout!=null) {
            loadingLayout.setOnRetryClickListener(listener);
        }
    }

    /**
     * Called by BaseActivity's keyboard listener, and only when isReady is true.
     */
    protected void onKeyboardChanged(boolean isVisible) {

    }
}
