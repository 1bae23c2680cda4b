/*
 * Carries one activity's id, picture, title and ctime, and flattens them into an Android Parcel so
 * it can be passed between components. The Parcel constructor reads the fields back in exactly the
 * order writeToParcel writes them.
 */
package com.yb315.ct.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityBean implements Parcelable {
    public int id;
    public String pic;
    public String title;
    public String ctime;

    /**
     * Sets only id and title; pic and ctime stay null until assigned.
     */
    public ActivityBean(int id, String title) {
        this.id = id;
        this.title = title;
    }

    protected ActivityBean(Parcel in) {
        id = in.readInt();
        pic = in.readString();
        title = in.readString();
        ctime = in.readString();
    }

    public static final Creator<ActivityBean> CREATOR = new Creator<ActivityBean>() {
        @Override
        public ActivityBean createFromParcel(Parcel in) {
            return new ActivityBean(in);
        }

        @Override
        public ActivityBean[] newArray(int size) {
            return new ActivityBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(pic);
        dest.writeString(title);
        dest.writeString(ctime);
    }
}
