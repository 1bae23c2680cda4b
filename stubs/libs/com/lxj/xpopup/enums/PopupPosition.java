// Stand-in for XPopup's PopupPosition (library not served here): the side a drawer popup opens
// from; without one it opens from the left.
package com.lxj.xpopup.enums;

public enum PopupPosition {
    /**
     * Only Right exists here; XPopup's PopupPosition also has Left, Top and Bottom.
     */
    Right
}
