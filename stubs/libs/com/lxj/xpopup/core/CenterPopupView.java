// Stand-in for XPopup's CenterPopupView (library not served here): a popup whose content sits in
// the middle of the window over the shade.
package com.lxj.xpopup.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class CenterPopupView extends BasePopupView {

    public CenterPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void placeInHost(ViewGroup host, FrameLayout.LayoutParams popupParams, FrameLayout.LayoutParams contentParams) {
        // The content appears without the scale-in animation XPopup's CenterPopupView plays.
        contentParams.gravity = Gravity.CENTER;
    }
}
