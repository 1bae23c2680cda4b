// Stand-in for XPopup's PartShadowPopupView (library not served here): a popup that opens from its
// anchor (the builder's atView) and shades only the part of the window on that side: below the
// anchor, or above it when the anchor sits in the lower half of the window.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.core.BasePopupView;

public abstract class PartShadowPopupView extends BasePopupView {

    public PartShadowPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void placeInHost(ViewGroup host, FrameLayout.LayoutParams popupParams, FrameLayout.LayoutParams contentParams) {
        // The content shows without the slide from the anchor that XPopup's PartShadowPopupView
        // plays.
        contentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        View atView = popupInfo.atView;
        if (atView == null) {
            contentParams.gravity = Gravity.TOP;
            return;
        }
        int[] anchor = new int[2];
        int[] origin = new int[2];
        atView.getLocationInWindow(anchor);
        host.getLocationInWindow(origin);
        int top = anchor[1] - origin[1];
        int bottom = top + atView.getHeight();
        if (top + atView.getHeight() / 2 > host.getHeight() / 2) {
            popupParams.bottomMargin = host.getHeight() - top;
            contentParams.gravity = Gravity.BOTTOM;
        } else {
            popupParams.topMargin = bottom;
            contentParams.gravity = Gravity.TOP;
        }
    }
}
