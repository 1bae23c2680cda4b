/*
 * Carries one customer's id, profile, contact and spending fields, with every money and time value
 * kept as a string. It implements Parcelable, so a customer can be written to and rebuilt from an
 * Android Parcel.
 */
package com.yb315.ct.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomerBean implements Parcelable {
    public int user_id;
    public String user_nickname;
    public int user_gender;
    public String user_avatar;
    public String user_tel;
    public String all_cost;
    public String m_income;
    public String last_cost_time;

    public String ctime;
    public String money;

    /**
     * The no-arg constructor leaves every field at its default: null for the strings and 0 for
     * user_id and user_gender. Fields are then filled one by one.
     */
    public CustomerBean() {
    }

    /**
     * Reads the ten fields in the same order writeToParcel writes them. A new field must be added
     * to both methods at the same position, or every later value is read into the wrong field.
     */
    protected CustomerBean(Parcel in) {
        user_id = in.readInt();
        user_nickname = in.readString();
        user_gender = in.readInt();
        user_avatar = in.readString();
        user_tel = in.readString();
        all_cost = in.readString();
        m_income = in.readString();
        last_cost_time = in.readString();
        ctime = in.readString();
        money = in.readString();
    }

    public static final Creator<CustomerBean> CREATOR = new Creator<CustomerBean>() {
        @Override
        public CustomerBean createFromParcel(Parcel in) {
            return new CustomerBean(in);
        }

        @Override
        public CustomerBean[] newArray(int size) {
            return new CustomerBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(user_id);
        dest.writeString(user_nickname);
        dest.writeInt(user_gender);
        dest.writeString(user_avatar);
        dest.writeString(user_tel);
        dest.writeString(all_cost);
        dest.writeString(m_income);
        dest.writeString(last_cost_time);
        dest.writeString(ctime);
        dest.writeString(money);
    }
}
