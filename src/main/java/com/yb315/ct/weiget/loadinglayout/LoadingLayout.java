/*
 * Lays a loading, an empty and an error view over the content that a layout XML places inside it,
 * and shows exactly one of the four at a time. onFinishInflate records the XML children as content
 * and then adds the three state views. Every public method funnels into showState, which sets each
 * content view and each state view to VISIBLE or GONE. The error view forwards taps to the retry
 * listener, which is read at tap time, so it may be set before or after the view is built.
 */
package com.yb315.ct.weiget.loadinglayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yb315.ct.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the page content given in XML and switches between it and a loading, empty or error view
 * built here. The error view is the retry button. The content shows until a state is chosen.
 */
public class LoadingLayout extends FrameLayout {

    /**
     * Holds every child present when inflation finished. Views that other code adds later are not
     * in the list and keep their own visibility.
     */
    private List<View> contentViews = new ArrayList<>();
    private View loadingView;
    private View emptyView;
    private View errorView;
    private OnClickListener retryListener;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every child from XML is content; the state views are added after them, so they lie on top.
        for (int i = 0; i < getChildCount(); i++) {
            // The list must be filled before the state views are added, or they would be counted
            // as content and hidden with it.
            contentViews.add(getChildAt(i));
        }

        LinearLayout loading = new LinearLayout(getContext());
        loading.setOrientation(LinearLayout.VERTICAL);
        loading.setGravity(Gravity.CENTER);
        loading.addView(new ProgressBar(getContext()));
        loading.addView(createText("加载中…"));
        loadingView = loading;

        emptyView = createText("暂无数据");

        errorView = createText("加载失败，点击重试");
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
            }
        });

        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The layout starts on the content, so a page that never calls a state method looks like a
        // plain FrameLayout.
        showState(null);
    }

    private TextView createText(String text) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(14);
        textView.setTextColor(getResources().getColor(R.color.color_999999));
        textView.setText(text);
        return textView;
    }

    /**
     * Shows one state view, or the content when stateView is null.
     */
    private void showState(View stateView) {
        for (View view : contentViews) {
            // With a state view chosen, the content is set to GONE rather than INVISIBLE, so it
            // neither draws nor takes touches behind the state view.
            view.setVisibility(stateView == null ? VISIBLE : GONE);
        }
        loadingView.setVisibility(stateView == loadingView ? VISIBLE : GONE);
        emptyView.setVisibility(stateView == emptyView ? VISIBLE : GONE);
        errorView.setVisibility(stateView == errorView ? VISIBLE : GONE);
    }

    public void showLoading() {
        showState(loadingView);
    }

    /**
     * This does the same as showContent: both show the content and hide all three state views.
     */
    public void hideLoading() {
        showState(null);
    }

    public void showEmpty() {
        showState(emptyView);
    }

    public void showContent() {
        showState(null);
    }

    public void showError() {
        showState(errorView);
    }

    public void setOnRetryClickListener(OnClickListener listener) {
        retryListener = listener;
    }
}
