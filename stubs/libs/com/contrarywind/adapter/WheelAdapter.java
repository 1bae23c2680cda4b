// Stand-in for WheelView's WheelAdapter (library not served here): the items a WheelView shows.
package com.contrarywind.adapter;

/**
 * Lacks the library's indexOf method.
 */
public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);
}
