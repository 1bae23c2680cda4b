// Stand-in for XPopup's SimpleCallback (library not served here): an XPopupCallback whose
// methods do nothing, so callers override only what they need.
package com.lxj.xpopup.interfaces;

public class SimpleCallback implements XPopupCallback {
    @Override
    public void onCreated() {
    }

    @Override
    public void beforeShow() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onDismiss() {
    }
}
