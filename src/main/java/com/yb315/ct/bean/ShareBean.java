/*
 * Share content: title, logo, icon, link URL and text body.
 */
package com.yb315.ct.bean;

public class ShareBean {
    public String title;
    public String logo;
    public String icon;
    public String url;
    public String content;
}
