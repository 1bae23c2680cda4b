// Stand-in for XPopup's PopupInfo (library not served here): the settings a Builder gives a
// popup. Popups read autoDismiss to decide whether confirm also closes them.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    public Boolean dismissOnBackPressed = true;
    public Boolean dismissOnTouchOutside = true;
    public Boolean autoDismiss = true;
    public Boolean hasShadowBg = true;
    public View atView;
    public XPopupCallback xPopupCallback;
    public PopupPosition popupPosition;

    /**
     * Gives these settings to the popup (the Builder lives outside this package).
     */
    public void applyTo(BasePopupView popupView) {
        popupView.popupInfo = this;
    }
}
