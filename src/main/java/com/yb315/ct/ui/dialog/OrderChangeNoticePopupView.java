/*
 * Shows a centred notice popup whose single confirm button calls an optional listener and then
 * dismisses if the popup is set to auto-dismiss. onCreate finds the confirm view before attaching
 * the click handler. The listener is read at click time, so it can be set before or after the
 * popup is shown.
 */
package com.yb315.ct.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.yb315.ct.R;

public class OrderChangeNoticePopupView extends CenterPopupView implements View.OnClickListener {

    private OrderChangeConfirmListener confirmListener;
    TextView tvConfirm;

    public OrderChangeNoticePopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // findViews must run first, because setListeners uses the tvConfirm it looks up.
        findViews();
        setListeners();
    }

    private void findViews() {
        tvConfirm = findViewById(R.id.tv_confirm);
    }

    private void setListeners() {
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == tvConfirm) {
            // The listener fires whether or not popupInfo.autoDismiss is true; only the dismiss() call depends on it.
            if (confirmListener != null)
                confirmListener.onConfirm();
            if (popupInfo.autoDismiss) dismiss();
        }
    }

    /**
     * Returns this so it can be chained while the popup is being built; with a null listener,
     * confirm only dismisses.
     */
    public OrderChangeNoticePopupView setOnConfirmListener(OrderChangeConfirmListener listener) {
        confirmListener = listener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_order_change_notice;
    }

    public interface OrderChangeConfirmListener {
        void onConfirm();
    }

}
