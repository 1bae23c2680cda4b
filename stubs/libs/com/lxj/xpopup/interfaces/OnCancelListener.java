// Stand-in for XPopup's OnCancelListener (library not served here).
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
