package com.yb315.ct.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.yb315.ct.R;
import com.yb315.ct.account.Account;
import com.yb315.ct.account.AccountManager;

/**
 * Payment-method notice. The WeChat mini-program line appears only when the default account
 * reports getIsOpenWxpay() == 1.
 */
public class OrderPayWayNoticePopupView extends CenterPopupView implements View.OnClickListener {

    private OrderPayWayConfirmListener confirmListener;
    TextView tvConfirm;
    TextView tvContent;
    private String noticeWithWechat = "1.请到吧台进行买单\n" +
            "2.联系服务员进行买单\n" +
            "3.在微信小程序直接微信支付买单";
    private String noticeWithoutWechat = "1.请到吧台进行买单\n" +
            "2.联系服务员进行买单";

    public OrderPayWayNoticePopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViews();
        setListeners();
        setNoticeText();
    }

    private void findViews() {
        tvConfirm = findViewById(R.id.tv_confirm);
        tvContent= findViewById(R.id.tv_content);
    }

    private void setNoticeText() {
        // Read once when onCreate() runs, so account changes while the popup is open are not shown. With
        // no default account, tv_content keeps the layout's text. Any value other than 1 gets the
        // two-line notice.
        Account account = AccountManager.getInstance().getDefaultAccount();
        if (account != null)
            tvContent.setText(account.getIsOpenWxpay() == 1 ? noticeWithWechat : noticeWithoutWechat);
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

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_order_pay_way_notice;
    }

    public interface OrderPayWayConfirmListener {
        void onConfirm();
    }

}
