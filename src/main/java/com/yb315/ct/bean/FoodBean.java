/*
 * A food item with a unit type, price strings, a double count and optional attributes whose chosen
 * values define its variant. Two FoodBeans are equal when their ids match and, if both have
 * attributes, each attribute pairs with one of the other's that has the same attribute id and
 * chosen value id. So one food with different selections counts as separate entries. clone builds
 * a fresh attribute tree, so changing a copy's selections leaves the source untouched.
 */
package com.yb315.ct.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class FoodBean implements Parcelable, Cloneable {
    /**
     * Values for unit_type. Because count is a double, non-integer amounts fit.
     */
    public final static int UNIT_TYPE_PORTION = 1;
    public final static int UNIT_TYPE_WEIGHT = 2;

    public int id;
    public int unit_type;
    public String unit;
    public String name;
    public String pic;
    public String price;
    public String description;
    public double count;

    public List<FoodAttrBean> attr;
    public String all_price;
    public String spec_key_name;

    /**
     * Comma-joined names of the chosen attribute values, filled by FoodByOrderChangeBean; it is
     * empty when nothing is chosen.
     */
    public String localSelectAttr = "";

    public FoodBean() {
    }

    /**
     * Reads the twelve fields in write order. attr goes through FoodAttrBean's CREATOR, so each
     * attribute's chosen value is restored as well.
     */
    protected FoodBean(Parcel in) {
        id = in.readInt();
        unit_type = in.readInt();
        unit = in.readString();
        name = in.readString();
        pic = in.readString();
        price = in.readString();
        description = in.readString();
        count = in.readDouble();
        attr = in.createTypedArrayList(FoodAttrBean.CREATOR);
        all_price = in.readString();
        spec_key_name = in.readString();
        localSelectAttr = in.readString();
    }

    public static final Creator<FoodBean> CREATOR = new Creator<FoodBean>() {
        @Override
        public FoodBean createFromParcel(Parcel in) {
            return new FoodBean(in);
        }

        @Override
        public FoodBean[] newArray(int size) {
            return new FoodBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(unit_type);
        dest.writeString(unit);
        dest.writeString(name);
        dest.writeString(pic);
        dest.writeString(price);
        dest.writeString(description);
        dest.writeDouble(count);
        dest.writeTypedList(attr);
        dest.writeString(all_price);
        dest.writeString(spec_key_name);
        dest.writeString(localSelectAttr);
    }

    /**
     * True only for a non-null, non-empty attr list; equals and clone both branch on it.
     */
    public boolean isAttr() {
        if (attr != null && attr.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        FoodBean o = (FoodBean)obj;
        // Different ids are never equal. With the same id, attributes on only one side, or on
        // neither, count as equal.
        if (id == o.id) {
            if (isAttr() && o.isAttr()) {
                // Example: attrs {1→value 5, 2→value 7} and {2→7, 1→5} match in any order. Each of
                // the two finds a partner, so sameCount is 2, equals the size, and the beans are
                // equal. Change one chosen value and sameCount is 1, so they are not equal.
                if (attr.size() == o.attr.size()) {
                    int sameCount = 0;
                    for (FoodAttrBean data1 : attr) {
                        for (FoodAttrBean data2 : o.attr) {
                            if (data1.id == data2.id && data1.localSelectFoodAttrValueBean.id == data2.localSelectFoodAttrValueBean.id) {
                                sameCount++;
                                break;
                            }
                        }
                    }
                    if (sameCount != attr.size()) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashing by id alone gives equal objects equal hashes, since equals requires matching
        // ids.
        return id;
    }

    @Override
    public FoodBean clone() {
        FoodBean data = new FoodBean();
        data.id = this.id;
        data.unit_type = this.unit_type;
        data.unit = this.unit;
        data.name = this.name;
        data.pic = this.pic;
        data.price = this.price;
        data.description = this.description;
        data.count = this.count;

        // attr is always replaced with a new list, empty when the source has none, so the copy
        // never shares the source's attribute list.
        List<FoodAttrBean> newAttr = new ArrayList<>();
        if (isAttr()) {
            for (FoodAttrBean foodAttrBean : attr) {
                FoodAttrBean attrCopy = new FoodAttrBean();
                attrCopy.id = foodAttrBean.id;
                attrCopy.name = foodAttrBean.name;

                List<FoodAttrValueBean> values = foodAttrBean.value;
                List<FoodAttrValueBean> newValues = new ArrayList<>();
                if (values != null && values.size() > 0) {
                    for (FoodAttrValueBean foodAttrValueBean : values) {
                        FoodAttrValueBean v = new FoodAttrValueBean();
                        v.id = foodAttrValueBean.id;
                        v.name = foodAttrValueBean.name;

                        newValues.add(v);
                    }
                }
                attrCopy.value = newValues;

                // A fresh selection object, so FoodByOrderChangeBean can set its id and name on
                // the copy without touching this object.
                FoodAttrValueBean select = new FoodAttrValueBean();
                select.id = foodAttrBean.localSelectFoodAttrValueBean.id;
                select.name = foodAttrBean.localSelectFoodAttrValueBean.name;
                attrCopy.localSelectFoodAttrValueBean = select;

                newAttr.add(attrCopy);
            }
        }
        data.attr = newAttr;

        data.all_price = this.all_price;
        data.spec_key_name = this.spec_key_name;

        data.localSelectAttr = this.localSelectAttr;
        return data;
    }
}
