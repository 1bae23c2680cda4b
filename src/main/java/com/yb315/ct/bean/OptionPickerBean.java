/*
 * An id and name pair, both strings, set by the constructor.
 */
package com.yb315.ct.bean;

public class OptionPickerBean {
    public String id;
    public String name;

    public OptionPickerBean(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
