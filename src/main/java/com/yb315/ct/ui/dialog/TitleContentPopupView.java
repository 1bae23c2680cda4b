/*
 * Centred confirmation popup with a title, a content text and cancel and confirm buttons. The
 * setters only store values, and initPopupContent applies them when the popup content is built.
 * Empty title or content strings keep the layout's defaults, and each hide flag removes its view
 * with GONE. Cancel notifies its listener and always closes; confirm closes only when autoDismiss
 * is on.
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
public class TitleContentPopupView extends CenterPopupView implements View.OnClickListener {

    /**
     * Optional listeners, each null-checked in onClick.
     */
    OnCancelListener cancelListener;
    OnConfirmListener confirmListener;
    String title, content;

    public TitleContentPopupView(@NonNull Context context) {
        super(context);
    }

    TextView titleView;
    TextView contentView;
    TextView cancelView;
    TextView confirmView;

    /**
     * Read only in initPopupContent. hideTitle has no setter in this class, so it stays false
     * unless code in the same package sets it.
     */
    boolean hideCancel = false;
    boolean hideTitle = false;
    boolean hideContent = false;

    /**
     * Only delegates; all setup happens in initPopupContent.
     */
    @Override
    protected void onCreate() {
        super.onCreate();
    }

    @Override
    protected void initPopupContent() {
        // Views are looked up here, and stored texts and flags are applied once, in this call.
        super.initPopupContent();
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);

        applyButtonColor();

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        // A null or empty value keeps the layout's own title or content text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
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
     * Both button texts use the library-wide primary colour from XPopup.
     */
    protected void applyButtonColor() {
        cancelView.setTextColor(XPopup.getPrimaryColor());
        confirmView.setTextColor(XPopup.getPrimaryColor());
    }

    /**
     * Chainable; either argument may be null.
     */
    public TitleContentPopupView setListeners(OnConfirmListener confirmListener, OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        this.confirmListener = confirmListener;
        return this;
    }

    /**
     * Must be called before the popup is shown for the texts to appear.
     */
    public TitleContentPopupView setTitleAndContent(String title, String content) {
        this.title = title;
        this.content = content;
        return this;
    }

    /**
     * Takes effect only if called before initPopupContent() runs, because the flag is read only there.
     */
    public TitleContentPopupView hideCancelButton() {
        hideCancel = true;
        return this;
    }

    /**
     * Like hideCancelButton, this only sets a flag that is read in initPopupContent.
     */
    public TitleContentPopupView hideContentView() {
        hideContent = true;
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
        return R.layout.popup_title_content;
    }

}
