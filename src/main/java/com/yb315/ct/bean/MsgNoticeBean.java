/*
 * One notice: its id, title, content, ctime, is_read flag and express_time.
 */
package com.yb315.ct.bean;

public class MsgNoticeBean {
    public int id;
    public String title;
    public String content;
    public String ctime;
    public int is_read;
    public String express_time;
}
