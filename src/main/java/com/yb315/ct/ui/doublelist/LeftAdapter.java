/*
 * Supplies rows for the category column of the two-list food menu: setTitles replaces the list of
 * SheetFoodLeftTitleBean entries, getView shows each title, and the row at selectedPosition gets a
 * white background while the others get a grey one. setSelectedPosition and setTitles both ask the
 * list to redraw.
 */
package com.yb315.ct.ui.doublelist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.yb315.ct.R;
import com.yb315.ct.bean.SheetFoodLeftTitleBean;

import java.util.ArrayList;
import java.util.List;

public class LeftAdapter extends BaseAdapter {

    private Context context;

    private List<SheetFoodLeftTitleBean> titles = new ArrayList<>();

    public LeftAdapter(Context context) {
        this.context = context;
    }

    private int selectedPosition;

    /**
     * Skips the redraw when the position is unchanged, so calling with the current value does
     * nothing.
     */
    public void setSelectedPosition(int position) {
        if(position != selectedPosition) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list passed to setTitles counts as empty instead of failing here.
        return titles == null ? 0 : titles.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row reuses the holder saved in its tag, so the text and background below are
        // set on every call to overwrite the old row's values.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_order_sheet_left, null);
            holder = new ViewHolder(convertView);
            holder.tvLeft.setTag(position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SheetFoodLeftTitleBean bean = titles.get(position);
        holder.tvLeft.setText(bean.title);

        if(selectedPosition == position) {
            holder.llBc.setBackgroundResource(R.color.white);
        } else {
            holder.llBc.setBackgroundResource(R.color.color_F8F8F8);
        }

        return convertView;
    }

    public void setTitles(List<SheetFoodLeftTitleBean> titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    static class ViewHolder {

        @BindView(R.id.ll_bc)
        LinearLayout llBc;

        @BindView(R.id.tv_left)
        TextView tvLeft;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
