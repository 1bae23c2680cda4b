/*
 * An entry holding a string key, an int icon and a name, all set by the constructor.
 */
package com.yb315.ct.bean;

public class HomeSelectBean {
    public String key;
    public int icon;
    public String name;

    public HomeSelectBean(String key, int icon, String name) {
        this.key = key;
        this.icon = icon;
        this.name = name;
    }
}
