/*
 * Centred confirmation popup with a title, a content text and two buttons whose labels can be
 * overridden. The chainable setters only store values; initPopupContent applies them, so they must
 * be set before the popup is shown. Null or empty strings leave the layout's own text. The buttons
 * forward to optional listeners; cancel always closes, and confirm closes only when autoDismiss is
 * on.
 */
package com.yb315.ct.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.yb315.ct.R;

/****
 *
 * 弹窗View，有标题，有提示内容
 */
public class TitleContentButtomView extends CenterPopupView implements View.OnClickListener {

    /**
     * Both listeners may be null; onClick checks each before calling it.
     */
    OnCancelListener cancelListener;
    OnConfirmListener confirmListener;
    /**
     * Read only in initPopupContent, so later changes do not reach the views.
     */
    String title, content;
    String cancelText, confirmText;

    public TitleContentButtomView(@NonNull Context context) {
        super(context);
    }

    TextView titleView;
    TextView contentView;
    TextView cancelView;
    TextView confirmView;

    /**
     * Read only in initPopupContent and false by default. This class has no setter for them, so
     * only code in this package can set them.
     */
    boolean hideCancel = false;
    boolean hideTitle = false;
    boolean hideContent = false;

    /**
     * Adds nothing to the base onCreate; all view setup lives in initPopupContent.
     */
    @Override
    protected void onCreate() {
        super.onCreate();
    }

    @Override
    protected void initPopupContent() {
        // Every view lookup and stored value is applied here, after the base class has prepared
        // the popup content.
        super.initPopupContent();
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);

        applyButtonColor();

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        // An empty or null title keeps the layout's default text, and the same applies to the
        // three texts below.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }

        // GONE removes the button from layout entirely rather than leaving a blank gap.
        if (hideCancel) {
            cancelView.setVisibility(GONE);
        }

        if (hideTitle) {
            titleView.setVisibility(GONE);
        }

        if (hideContent) {
            contentView.setVisibility(GONE);
        }
    }

    /**
     * Both buttons get the same colour from com.lxj.xpopup.XPopup.getPrimaryColor().
     */
    protected void applyButtonColor() {
        cancelView.setTextColor(XPopup.getPrimaryColor());
        confirmView.setTextColor(XPopup.getPrimaryColor());
    }

    /**
     * Chainable; either listener may be null.
     */
    public TitleContentButtomView setListeners(OnConfirmListener confirmListener, OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        this.confirmListener = confirmListener;
        return this;
    }

    /**
     * Stored only; the views are updated when the popup content is initialised.
     */
    public TitleContentButtomView setTitleAndContent(String title, String content) {
        this.title = title;
        this.content = content;
        return this;
    }

    /**
     * A null or empty value keeps the layout's default cancel label, and setConfirmText behaves
     * the same.
     */
    public TitleContentButtomView setCancelText(String mCancelText) {
        this.cancelText = mCancelText;
        return this;
    }

    public TitleContentButtomView setConfirmText(String mConfirmText) {
        this.confirmText = mConfirmText;
        return this;
    }

    /**
     * Cancel always closes the popup. Confirm runs its listener first and closes only when popupInfo.autoDismiss
     * is true.
     */
    @Override
    public void onClick(View v) {
        if (v == cancelView) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            dismiss();
        } else if (v == confirmView) {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
            if (popupInfo.autoDismiss) {
                dismiss();
            }
        }
    }

    @Override
    protected int getImplLayoutId() {
        // This layout must provide tv_title, tv_content, tv_cancel and tv_confirm.
        return R.layout.popup_title_content_buttom;
    }

}
