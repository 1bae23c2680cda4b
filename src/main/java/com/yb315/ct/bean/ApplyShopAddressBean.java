/*
 * Describes one restaurant's name, picture, address and integer distance, with lng and lat kept as
 * strings.
 */
package com.yb315.ct.bean;

public class ApplyShopAddressBean {
    public int restaurant_id;
    public String name;
    public String pic_url;
    public String addr;
    public int distance;
    public String lng;
    public String lat;
}
