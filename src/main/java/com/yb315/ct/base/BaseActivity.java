/*
 * Abstract activity base. In onCreate it inflates the subclass layout, looks up the optional
 * toolbar, title, icon and loading-layout views by fixed ids, binds ButterKnife and starts
 * watching keyboard visibility. The default account is loaded in onPostCreate just before
 * initView, so subclasses see user set there. Each keyboard change is recorded, passed to
 * onKeyboardChanged here, and forwarded to the attached BaseFragments that report isReady.
 * onDestroy releases the subscriptions added through addDisposable, the loading dialog and the
 * immersion bar.
 */
package com.yb315.ct.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

import butterknife.ButterKnife;

import com.gyf.barlibrary.ImmersionBar;
import com.yb315.ct.R;
import com.yb315.ct.account.Account;
import com.yb315.ct.account.AccountManager;
import com.yb315.ct.util.CommonUtils;
import com.yb315.ct.weiget.loading.LoadingDialog;
import com.yb315.ct.weiget.loadinglayout.LoadingLayout;

import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Created lazily by showLoadingDialog and set back to null by dismissLoading, so the next show
     * builds a new dialog.
     */
    private LoadingDialog loadingDialog;
    protected Toolbar toolbar;
    protected TextView titleView;
    protected TextView rightTextView;
    protected ImageView rightIcon;
    protected TextView leftTextView;
    protected ImageView leftIcon;
    protected ActionBar actionBar;
    private InputMethodManager inputMethodManager;
    /**
     * Created on the first addDisposable call and disposed, not cleared, in onDestroy. Anything
     * added after that point is disposed immediately.
     */
    private CompositeDisposable disposables;
    private boolean keyboardVisible;

    protected ImmersionBar immersionBar;

    protected LoadingLayout loadingLayout;
    /**
     * Starts true so that the first hideLoadingState call really hides the loading view. After
     * that it tracks whether showLoadingState was the last state change.
     */
    protected boolean loadingVisible = true;

    /**
     * Null when there is no default account. It is refreshed only in onPostCreate.
     */
    protected Account user;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Runs before ButterKnife.bind. Views missing from the layout stay null, which is why the
        // icon and loading setters check for null.
        bindViews();
        ButterKnife.bind(this);
        initStatusBar();
        observeKeyboard();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Read here and not in onCreate, so initView runs after the subclass's whole onCreate and
        // sees the current default account.
        user = AccountManager.getInstance().getDefaultAccount();
        initView();
    }

    protected abstract int getLayoutId();
    protected abstract void initView();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that a later hideKeyboard call fetches the service again.
        inputMethodManager = null;
        // keyboardVisible only mirrors the last keyboard visibility reported to observeKeyboard. The
        // keyboard is hidden here only when it was last seen open.
        if (keyboardVisible) {
            CommonUtils.hideKeyboard(this);
        }
        if (immersionBar!=null){
            immersionBar.destroy();
        }
        if (disposables != null) {
            disposables.dispose();
        }
        // Safe to call even when no dialog was ever shown, because dismissLoading checks for null.
        dismissLoading();
    }

    private void bindViews(){
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.tv_title);
        rightTextView = findViewById(R.id.tv_right);
        rightIcon = findViewById(R.id.iv_right);
        leftTextView = findViewById(R.id.tv_left);
        leftIcon = findViewById(R.id.iv_left);
        loadingLayout = findViewById(R.id.loading_layout);
    }

    /**
     * titleView is dereferenced without a check, so the layout needs tv_title. actionBar is read
     * even when there is no toolbar, in which case it is whatever the theme supplies, possibly
     * null.
     */
    private void setupToolbar(String title){
        titleView.setText(title);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        actionBar = getSupportActionBar();
    }

    public void showTitle(String title,boolean homeUp){
        // Runs before setHomeUpEnabled so that actionBar is assigned when that method reads it.
        setupToolbar(title);
        setHomeUpEnabled(homeUp);
    }

    public void setTitleColor(int resId){
        titleView.setTextColor(getResources().getColor(resId));
    }

    /**
     * Reuses an existing dialog and calls show only when it is hidden; otherwise it creates a
     * cancellable spinner. The dialog is built on the activity passed in but stored in this
     * activity's field.
     */
    public void showLoadingDialog(Activity activity) {
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog = LoadingDialog.create(activity)
                    .setStyle(LoadingDialog.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .show();
        }
    }

    public void showLoading(){
        showLoadingDialog(this);
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void setRightIcon(int id) {
        if (rightIcon != null) {
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setImageResource(id);
        }
    }

    /**
     * The icon is shown even when listener is null; in that case any earlier listener stays
     * attached.
     */
    public void setRightIconListener(int id, View.OnClickListener listener) {
        setRightIcon(id);
        if (listener != null && rightIcon != null) {
            rightIcon.setOnClickListener(listener);
        }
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button runs onBackPressed. The result of super is returned either way, so this
        // method does not itself report the item as consumed.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing until setupToolbar has set actionBar. It hides the action bar title, leaving
     * titleView to show it.
     */
    public void setHomeUpEnabled(boolean enabled) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(R.mipmap.icon_left_black);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Empty hook called from onCreate after the views are bound. A subclass can create
     * immersionBar here, and onDestroy then destroys it.
     */
    protected void initStatusBar(){

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish call and uses whichever view holds focus at that moment.
        hideKeyboard();
    }

    public void hideKeyboard() {
        View focusedView = getCurrentFocus();
        // The service is fetched lazily and fetched again after onDestroy has cleared it. Nothing
        // happens when no view has focus.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        if (focusedView != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    protected void observeKeyboard() {
        // Every change updates keyboardVisible, calls this activity's hook, and then calls each
        // ready BaseFragment held directly by the support fragment manager. Fragments nested
        // inside other fragments are not visited.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
                keyboardVisible = isVisible;
                onKeyboardChanged(isVisible);
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments != null && fragments.size() > 0) {
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof BaseFragment) {
                            BaseFragment baseFragment = (BaseFragment) fragment;
                            // Fragments whose views have not finished onCreateView are skipped.
                            if (baseFragment.isReady()) {
                                baseFragment.onKeyboardChanged(isVisible);
                            }
                        }
                    }
                }
            }
        });
    }

    protected void onKeyboardChanged(boolean isVisible) {

    }

    protected void showLoadingState(){
        if (loadingLayout!=null) {
            loadingVisible = true;
            loadingLayout.showLoading();
        }
    }

    protected void hideLoadingState(){
        // Acts only while loadingVisible is true, so repeated calls hide the loading view once.
        // After setLoadingState it does nothing until showLoadingState runs again.
        if (loadingLayout!=null && loadingVisible) {
            loadingVisible = false;
            loadingLayout.hideLoading();
        }
    }

    // 0: content, 1: empty, 2: error
    protected void setLoadingState(int status){
        if (loadingLayout != null) {
            // Cleared for every status, including ones other than 0, 1 and 2, which change nothing
            // on screen. For example, setLoadingState(1) shows the empty view, and a following
            // hideLoadingState is then skipped.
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

    /**
     * Has no effect when the layout has no loading_layout view.
     */
    protected void setRetryListener(View.OnClickListener listener){
        if (loadingLayout!=null) {
            loadingLayout.setOnRetryClickListener(listener);
        }
    }

}
