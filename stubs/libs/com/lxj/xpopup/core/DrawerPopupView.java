// Stand-in for XPopup's DrawerPopupView (library not served here): a popup whose content fills
// the window's height along the left edge, or the right edge when the builder's popupPosition is
// Right.
package com.lxj.xpopup.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupPosition;

public abstract class DrawerPopupView extends BasePopupView {

    public DrawerPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void placeInHost(ViewGroup host, FrameLayout.LayoutParams popupParams, FrameLayout.LayoutParams contentParams) {
        // The drawer is placed without the slide-in or drag-to-close that XPopup's DrawerPopupView
        // has.
        contentParams.gravity = popupInfo.popupPosition == PopupPosition.Right ? Gravity.END : Gravity.START;
        contentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
