/*
 * Supplies do-nothing callbacks for reset, index, text, dismiss and position events, so a subclass
 * overrides only the events it needs.
 */
package com.yb315.ct.listener;

/**
 * 所有方法均为空实现的回调类
 */
public class EmptyCallbacks {
    public void onReset() {}
    public void onIndexChanged(int index) {}
    public void onTextChanged(String text) {}
    public void onDismiss() {}
    public void onPositionSelected(int position) {}
}
