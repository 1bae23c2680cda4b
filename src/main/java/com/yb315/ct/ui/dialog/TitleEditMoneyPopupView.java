/*
 * Centred popup with a title and an edit box, optionally prefilled. Confirm hands the trimmed text
 * to an optional listener. Values stored by setTitleAndContent are applied in initPopupContent,
 * which also focuses the prefilled text with the cursor at its end. The entered text is passed on
 * as it is: no number format or emptiness check is made here. Cancel always closes; confirm closes
 * only when autoDismiss is on.
 */
package com.yb315.ct.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.yb315.ct.R;
import com.yb315.ct.util.CommonUtils;

/****
 *
 * 弹窗View，有标题，有编辑框
 */
public class TitleEditMoneyPopupView extends CenterPopupView implements View.OnClickListener {

    /**
     * Optional listeners; confirm receives the edited text rather than nothing.
     */
    OnCancelListener cancelListener;
    OnMoneyConfirmListener confirmListener;
    /**
     * content is the initial text of the edit box, not a label.
     */
    String title, content;

    public TitleEditMoneyPopupView(@NonNull Context context) {
        super(context);
    }

    TextView titleView;
    TextView cancelView;
    TextView confirmView;
    AppCompatEditText editText;

    /**
     * Read only in initPopupContent and false by default; no setters for them exist in this class.
     */
    boolean hideCancel = false;
    boolean hideTitle = false;
    boolean hideEditText = false;

    @Override
    protected void onCreate() {
        super.onCreate();
    }

    @Override
    protected void initPopupContent() {
        // Views are found and the stored values applied here, once, when the popup content is
        // built.
        super.initPopupContent();
        titleView = findViewById(R.id.tv_title);
        editText = findViewById(R.id.et_content);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);

        applyButtonColor();

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // Only a non-empty prefill is written and focused; otherwise the box keeps its layout
        // state and is not focused here.
        if (!TextUtils.isEmpty(content)) {

            editText.setText(content);

            CommonUtils.focusAndSelectEnd(editText);
        }
        if (hideCancel) {
            cancelView.setVisibility(GONE);
        }

        if (hideTitle) {
            titleView.setVisibility(GONE);
        }

        if (hideEditText) {
            editText.setVisibility(GONE);
        }
    }

    protected void applyButtonColor() {
        cancelView.setTextColor(XPopup.getPrimaryColor());
        confirmView.setTextColor(XPopup.getPrimaryColor());
    }

    public TitleEditMoneyPopupView setListeners(OnMoneyConfirmListener confirmListener, OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        this.confirmListener = confirmListener;
        return this;
    }

    public TitleEditMoneyPopupView setTitleAndContent(String title, String content) {
        this.title = title;
        this.content = content;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v == cancelView) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            dismiss();
        } else if (v == confirmView) {
            if (confirmListener != null) {
                // The text is trimmed but can be empty; for example, "  12.5 " is passed as
                // "12.5".
                confirmListener.onConfirm(editText.getText().toString().trim());
            }
            // When autoDismiss is off, the popup stays open, so the caller can keep it up after
            // rejecting the value.
            if (popupInfo.autoDismiss) {
                dismiss();
            }
        }
    }

    @Override
    protected int getImplLayoutId() {
        // This layout must provide tv_title, et_content, tv_cancel and tv_confirm.
        return R.layout.popup_title_edit;
    }

    /**
     * 弹窗确认回调接口
     */
    public interface OnMoneyConfirmListener {
        /**
         * val is the trimmed edit-box text and may be empty.
         */
        void onConfirm(String val);
    }

}
