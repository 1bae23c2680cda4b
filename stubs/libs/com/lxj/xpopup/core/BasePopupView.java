// Stand-in for XPopup's BasePopupView (library not served here): a FrameLayout laid over the
// activity's whole window (its decor view). show() inflates getImplLayoutId() into it the first
// time and calls onCreate once, then attaches it; dismiss() detaches it. Both are reported to the
// builder's XPopupCallback. A tap on the shade outside the content and the back key dismiss it
// when the builder allows.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {

    protected PopupInfo popupInfo = new PopupInfo();

    private View implView;
    private boolean created;
    private boolean showing;

    public BasePopupView(@NonNull Context context) {
        super(context);
        setFocusableInTouchMode(true);
        // Taps inside the content are taken by the content itself, so only the shade gets here.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupInfo.dismissOnTouchOutside) {
                    dismiss();
                }
            }
        });
    }

    protected abstract int getImplLayoutId();

    /**
     * Inflates the popup's own layout into this view. Runs once, before onCreate.
     */
    protected void initPopupContent() {
        implView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
        implView.setClickable(true);
        addView(implView);
    }

    /**
     * Runs once, after the content is inflated; subclasses look up their views here.
     */
    protected void onCreate() {
    }

    /**
     * Places this popup inside the window and its content inside this popup.
     */
    protected void placeInHost(ViewGroup host, FrameLayout.LayoutParams popupParams, FrameLayout.LayoutParams contentParams) {
    }

    public BasePopupView show() {
        if (showing) {
            return this;
        }
        ViewGroup host = (ViewGroup) findActivity(getContext()).getWindow().getDecorView();
        FrameLayout.LayoutParams popupParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundColor(popupInfo.hasShadowBg ? Color.argb(127, 0, 0, 0) : Color.TRANSPARENT);
        host.addView(this, popupParams);
        if (!created) {
            initPopupContent();
            onCreate();
            created = true;
            if (popupInfo.xPopupCallback != null) {
                popupInfo.xPopupCallback.onCreated();
            }
        }
        if (implView != null) {
            FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) implView.getLayoutParams();
            placeInHost(host, popupParams, contentParams);
            implView.setLayoutParams(contentParams);
        }
        setLayoutParams(popupParams);
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.beforeShow();
        }
        showing = true;
        requestFocus();
        // In this stub onShow comes at once because nothing animates; XPopup calls it only when
        // the show animation has ended.
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onShow();
        }
        return this;
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        // In this stub onDismiss is reported straight away; XPopup reports it after the dismiss
        // animation ends.
        if (popupInfo.xPopupCallback != null) {
            popupInfo.xPopupCallback.onDismiss();
        }
    }

    public boolean isShow() {
        return showing;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (showing && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && popupInfo.dismissOnBackPressed) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private static Activity findActivity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
