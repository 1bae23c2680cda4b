/*
 * Shows a web page inside a CommonWebFragment, with the URL and screen title taken from the
 * launching intent. initView reads the extras, sets the title and back icon, adds the fragment
 * synchronously and then installs a chrome client on the fragment's WebView. That last step must
 * follow the fragment step, because it dereferences webFragment, which is still null before
 * initWebFragment runs. The chrome client replaces the screen title with each page title it
 * receives and confirms JavaScript alerts without showing them.
 */
package com.yb315.ct.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.gyf.barlibrary.ImmersionBar;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.ui.fragment.CommonWebFragment;

/**
 * APP协议
 *
 */
public class ProtocolActivity extends BaseActivity {

    private CommonWebFragment webFragment;

    /**
     * 当前显示的Fragment
     *
     */
    private Fragment currentFragment;

    /**
     * Both fields are overwritten in initView with the intent extras, which are null if the
     * starter did not supply them.
     */
    private String url = "";

    private String title = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_protocol;
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3f);
        }
        immersionBar.init();
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        url = intent.getStringExtra("EXTRA_URL");
        title = intent.getStringExtra("EXTRA_TITLE");

        showTitle(title, false);
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon calls goBack on the fragment rather than finishing the activity,
                // and does nothing if the fragment has not been created.
                if (webFragment != null) {
                    webFragment.goBack();
                }
            }
        });

        initWebFragment();
        initWebChromeClient();
    }

    private void initWebFragment() {
        // An existing fragment is reused, and a new one is built from the url extra only when none
        // exists.
        if (webFragment == null) {
            webFragment = CommonWebFragment.newInstance(url);
        }
        addFragment(webFragment);
    }

    private void addFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.frameLayout, fragment)
                .commitNow();
        currentFragment = fragment;
    }

    private void initWebChromeClient() {
        webFragment.getWebView().setWebChromeClient(new ProtocolWebChromeClient());
    }

    private class ProtocolWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Page titles go to setTitle, not showTitle. A null title is ignored.
            if (title != null) {
                setTitle(title);
            }
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        /**
         * Loading progress is ignored.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // No alert dialog is shown: the result is confirmed at once, and returning true tells
            // the WebView the alert was handled, so the page's script continues.
            result.confirm();
            return true;
        }
    }

    /**
     * The extra keys must match the ones read in initView.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        intent.putExtra("EXTRA_URL", url);
        intent.putExtra("EXTRA_TITLE", title);
        context.startActivity(intent);
    }

}
