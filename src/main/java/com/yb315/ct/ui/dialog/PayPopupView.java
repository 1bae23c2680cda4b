/*
 * Bottom sheet that offers a cash payment and a scan option and reports the chosen one through
 * PaySelectListener, while the close icon dismisses it.
 */
package com.yb315.ct.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.lxj.xpopup.core.BottomPopupView;
import com.yb315.ct.R;

public class PayPopupView extends BottomPopupView {
    private Context context;
    private PaySelectListener selectListener;

    /**
     * Each method matches one option row: onMoneyPay for tv_money_pay and onScan for tv_scan.
     */
    public interface PaySelectListener {
        void onMoneyPay();
        void onScan();
    }

    /**
     * The field is read on every click, so the listener may be set or replaced at any time before
     * a tap.
     */
    public void setOnSelectListener(PaySelectListener listener) {
        this.selectListener = listener;
    }

    public PayPopupView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        bindClickListeners();
    }

    private void bindClickListeners(){
        // The close icon only calls dismiss(). It does not notify selectListener.
        findViewById(R.id.iv_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The option clicks do not call dismiss() here, and they do nothing when no listener is set.
        findViewById(R.id.tv_money_pay).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener !=null){
                    selectListener.onMoneyPay();
                }
            }
        });

        findViewById(R.id.tv_scan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener!=null){
                    selectListener.onScan();
                }
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        // The layout must contain iv_right, tv_money_pay and tv_scan, because bindClickListeners
        // looks them up without null checks.
        return R.layout.popup_pay;
    }
}
