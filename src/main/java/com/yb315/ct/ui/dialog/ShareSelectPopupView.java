/*
 * Bottom sheet listing share targets: chat, timeline and, unless hidden at construction, the
 * mini-program. Each tap passes a fixed label to ShareSelectListener. None of the option taps
 * dismisses the sheet, so closing is left to the listener or the cancel button.
 */
package com.yb315.ct.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import com.lxj.xpopup.core.BottomPopupView;
import com.yb315.ct.R;

public class ShareSelectPopupView extends BottomPopupView {
    private LinearLayout xcxLayout;
    private ShareSelectListener listener;
    /**
     * Set only by the two-argument constructor, so the one-argument form always shows the
     * mini-program option.
     */
    private boolean hideXcx = false;

    public interface ShareSelectListener{
        void onShareChannel(String channel);
    }

    public void setOnShareSelectListener(ShareSelectListener listener){
        this.listener = listener;
    }

    public ShareSelectPopupView(@NonNull Context context) {
        super(context);
    }

    public ShareSelectPopupView(@NonNull Context context, boolean isHideXcx){
        super(context);
        this.hideXcx = isHideXcx;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        xcxLayout = findViewById(R.id.ly_xcx);
        // GONE also removes the row from the layout, so its click handler below cannot fire while
        // it is hidden.
        xcxLayout.setVisibility(hideXcx? View.GONE:View.VISIBLE);
        findViewById(R.id.ly_session).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               if (listener!=null){
                   // The listener receives the literal labels 微信, 朋友圈 and 小程序, so any comparison
                   // on the receiving side must use these exact strings.
                   listener.onShareChannel("微信");
               }
            }
        });

        findViewById(R.id.ly_time_line).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onShareChannel("朋友圈");
                }
            }
        });

        xcxLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onShareChannel("小程序");
                }
            }
        });

        // Cancel only calls dismiss(), and the listener is not told.
        findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_share_select;
    }
}
