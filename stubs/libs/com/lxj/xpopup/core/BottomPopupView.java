// Stand-in for XPopup's BottomPopupView (library not served here): a popup whose content sits at
// the bottom edge of the window over the shade.
package com.lxj.xpopup.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BottomPopupView extends BasePopupView {

    public BottomPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void placeInHost(ViewGroup host, FrameLayout.LayoutParams popupParams, FrameLayout.LayoutParams contentParams) {
        // The content is placed without the slide-up or drag-to-close that XPopup's
        // BottomPopupView has.
        contentParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }
}
