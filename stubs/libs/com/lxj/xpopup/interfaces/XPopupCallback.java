// Stand-in for XPopup's XPopupCallback (library not served here): what a popup reports about
// itself. onCreated follows the popup's onCreate (once), beforeShow and onShow bracket each
// show, onDismiss follows each dismiss.
package com.lxj.xpopup.interfaces;

public interface XPopupCallback {
    void onCreated();

    void beforeShow();

    void onShow();

    void onDismiss();
}
