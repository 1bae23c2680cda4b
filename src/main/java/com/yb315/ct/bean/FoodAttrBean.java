/*
 * Describes one food attribute (its id, its name and its list of selectable values) plus a locally
 * chosen value. The whole object, selection included, is Parcelable, so it survives being passed
 * through an Android Parcel.
 */
package com.yb315.ct.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FoodAttrBean implements Parcelable {
    public int id;
    public String name;
    public List<FoodAttrValueBean> value;

    /**
     * Starts as a placeholder, so an unset selection has id -1 and an empty name. FoodBean.equals
     * and FoodBean.clone read this object's id, so it must not be null.
     */
    public FoodAttrValueBean localSelectFoodAttrValueBean = new FoodAttrValueBean(-1, "");

    protected FoodAttrBean() {
    }

    protected FoodAttrBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        value = in.createTypedArrayList(FoodAttrValueBean.CREATOR);
        localSelectFoodAttrValueBean = in.readParcelable(FoodAttrValueBean.class.getClassLoader());
    }

    public static final Creator<FoodAttrBean> CREATOR = new Creator<FoodAttrBean>() {
        @Override
        public FoodAttrBean createFromParcel(Parcel in) {
            return new FoodAttrBean(in);
        }

        @Override
        public FoodAttrBean[] newArray(int size) {
            return new FoodAttrBean[size];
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
        dest.writeTypedList(value);
        dest.writeParcelable(localSelectFoodAttrValueBean, flags);
    }
}
