/*
 * Uploaded avatar address, both as a full URL with domain and as a plain URL.
 */
package com.yb315.ct.bean;

public class UploadAvatarBean {
    public String complete_url; // 带域名的URL返回
    public String url;
}
