/*
 * Update check response that adds package size, download URL and version message to the base
 * response.
 */
package com.yb315.ct.bean;

public class UpdateInfoBean extends BaseResponseBean {
    public class Info {
        public String app_size;
        public String download_url;
        public String version_msg;
    }

    public Info data;

}
