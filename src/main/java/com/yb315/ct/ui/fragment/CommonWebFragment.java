/*
 * Hosts a single WebView page for one URL that newInstance passes in the arguments Bundle.
 * initView turns on JavaScript, keeps navigation inside the view and loads the URL. The host
 * screen drives back navigation through goBack and reaches the view through getWebView.
 */
package com.yb315.ct.ui.fragment;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yb315.ct.R;
import com.yb315.ct.base.BaseFragment;

/**
 * Shows one web page. Links open inside the same WebView, so goBack walks the page history.
 */
public class CommonWebFragment extends BaseFragment {

    WebView mWebView;

    public static CommonWebFragment newInstance(String url) {
        CommonWebFragment fragment = new CommonWebFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_web;
    }

    /**
     * JavaScript is on: the hosting screen answers the pages' JS alerts.
     */
    @Override
    protected void initView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        // getArguments() is null for a fragment not built by newInstance, so this line needs
        // newInstance to have been used.
        mWebView.loadUrl(getArguments().getString("EXTRA_URL"));
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Goes back one page, or closes the host screen when there is no earlier page.
     */
    public void goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            activity.finish();
        }
    }
}
