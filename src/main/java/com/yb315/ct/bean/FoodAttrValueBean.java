/*
 * One selectable value of a food attribute, identified by its id and carrying a name and an
 * is_select flag. It is Parcelable. It compares and hashes by id alone, so two values with the
 * same id count as equal whatever their name or is_select.
 */
package com.yb315.ct.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

public class FoodAttrValueBean implements Parcelable {
    public int id;
    public String name;

    /**
     * FoodByOrderChangeBean treats a value of 1 here as the chosen value when it rebuilds a
     * selection.
     */
    public int is_select;

    public FoodAttrValueBean() {
    }

    /**
     * Used by FoodAttrBean to build its id -1, empty-name placeholder selection.
     */
    public FoodAttrValueBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    protected FoodAttrValueBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        is_select = in.readInt();
    }

    public static final Creator<FoodAttrValueBean> CREATOR = new Creator<FoodAttrValueBean>() {
        @Override
        public FoodAttrValueBean createFromParcel(Parcel in) {
            return new FoodAttrValueBean(in);
        }

        @Override
        public FoodAttrValueBean[] newArray(int size) {
            return new FoodAttrValueBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(is_select);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        FoodAttrValueBean foodAttrValueBean = (FoodAttrValueBean)obj;
        return id == foodAttrValueBean.id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
