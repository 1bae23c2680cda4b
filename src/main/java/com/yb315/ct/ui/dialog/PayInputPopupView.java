/*
 * Wraps a PayPassView in a bottom sheet for entering a payment password. onCreate binds the inner
 * view and relays its password, forgot-password and close events to the PayInputListener. It then
 * applies the prompt text and the forget-link visibility given at construction. Nothing here
 * dismisses the sheet, so the listener decides when it closes.
 */
package com.yb315.ct.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.lxj.xpopup.core.BottomPopupView;
import com.yb315.ct.R;
import com.yb315.ct.weiget.PayPassView;

public class PayInputPopupView extends BottomPopupView {
    private PayPassView payPassView;
    /**
     * Prompt used when the one-argument constructor is chosen.
     */
    private String notifyMsg="请输入您的安全密码";
    /**
     * May stay null, and each relayed event is then dropped.
     */
    private PayInputListener payClickListener;
    /**
     * True hides the forget-password entry once onCreate() runs.
     */
    private boolean forgetHidden = false;
    public interface PayInputListener {
        void onPasswordInput(String password);
        void onForgetPassword();
        void onClose();
    }

    public void setPayClickListener(PayInputListener payClickListener) {
        this.payClickListener = payClickListener;
    }

    public PayInputPopupView(@NonNull Context context) {
       super(context);
    }

    /**
     * Both values are only stored here and take effect when onCreate runs.
     */
    public PayInputPopupView(@NonNull Context context,String notifyMsg,boolean forgetHidden) {
        super(context);
        this.notifyMsg = notifyMsg;
        this.forgetHidden = forgetHidden;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        payPassView = findViewById(R.id.pay_view);
        bindPayListener();

        // Must run after payPassView is found. setNotifyMsgText and setForgetVisible both go
        // through it and fail on null if called before onCreate().
        setNotifyMsgText(notifyMsg);
        setForgetVisible(forgetHidden?View.GONE:View.VISIBLE);
    }

    private void bindPayListener(){
        // Each relay checks the listener at the moment of the event, so setPayClickListener may be
        // called before or after showing.
        payPassView.setPayClickListener(new PayPassView.OnPayClickListener() {
            @Override
            public void onPasswordInput(String pass) {
                if (payClickListener !=null){
                    payClickListener.onPasswordInput(pass);
                }
            }

            @Override
            public void onForgetPassword() {
                if (payClickListener !=null){
                    payClickListener.onForgetPassword();
                }
            }

            @Override
            public void onClose() {
                if (payClickListener !=null){
                    payClickListener.onClose();
                }
            }
        });
    }

    public void setNotifyMsgText(String msg){
        payPassView.setNotifyMsgText(msg);
    }

    /**
     * Takes a View visibility constant such as View.GONE or View.VISIBLE and passes it straight to
     * the inner view.
     */
    public void setForgetVisible(int visible){
        payPassView.setForgetVisible(visible);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_pay_input;
    }
}
