/*
 * Feeds the right column of the two-list food menu from a list of FoodSection entries, one row per
 * food. setSections copies the list and rebuilds a map from parent id to ParentFoodBean; getView
 * draws name, price, picture and count, and shows the group title only on the first row of each
 * group. getHeaderState and configureHeader tell PinnedHeaderListview how to show the floating
 * title, and plus and minus taps go to the registered OnFoodClickListener with the row's FoodBean.
 */
package com.yb315.ct.ui.doublelist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.yb315.ct.R;
import com.yb315.ct.bean.FoodBean;
import com.yb315.ct.bean.ParentFoodBean;
import com.yb315.ct.util.NumberUtils;
import com.yb315.ct.image.GlideImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PinnedAdapter extends BaseAdapter {

    private Context context;

    /**
     * The adapter's own list; setSections copies entries into it instead of keeping the caller's
     * list.
     */
    private ArrayList<FoodSection> sections = new ArrayList<>();

    /**
     * Lookup from ParentFoodBean.id to its bean, rebuilt on each setSections; if two sections
     * share a parent id, the later one wins.
     */
    private Map<Integer, ParentFoodBean> parentsById = new HashMap<>();

    public PinnedAdapter(Context context) {
        this.context = context;
    }

    public void setSections(ArrayList<FoodSection> sections) {
        this.sections.clear();
        this.sections.addAll(sections);

        parentsById.clear();
        for(FoodSection section : sections) {
             ParentFoodBean bean = section.getParent();
            parentsById.put(bean.id , bean);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for an empty list; configureHeader relies on that null to skip an
        // empty adapter.
        return sections.size() > 0 ? sections.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_order_sheet_right, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ParentFoodBean bean = sections.get(position).getParent();
        final FoodBean food = bean.foodBean;

        holder.tvContent.setText(food.name);
        holder.tv_price.setText(food.price + "/" + food.unit);
        GlideImageLoader.getInstance().loadImage(context, holder.riv_food , food.pic , R.mipmap.bg_load_square);

        // Worked case: keys 3, 3, 5 show the title on rows 0 and 2 and hide it on row 1.
        if(position == 0){
            holder.tvRight.setVisibility(View.VISIBLE);
            holder.tvRight.setText(sections.get(position).getTitle());
        } else {
            if (sections.get(position).getKey() != sections.get(position - 1).getKey()){
                //该item的分组名与上一个item的分组名不同时显示分组名
                holder.tvRight.setVisibility(View.VISIBLE);
                holder.tvRight.setText(sections.get(position).getTitle());
            }else{
                //同一组的item一定隐藏组名
                holder.tvRight.setVisibility(View.GONE);
            }
        }

        // A count above zero shows the count and the delete button, and unit_type 2 also shows the
        // approximate mark. Any other unit_type shows the plain count, as unit_type 1 does.
        if(bean.count > 0) {
            switch (food.unit_type) {
                case 1:
                default:
                    holder.tv_approximate.setVisibility(View.GONE);
                    holder.tv_count.setText(NumberUtils.format(bean.count) + food.unit);
                    break;
                case 2:
                    holder.tv_approximate.setVisibility(View.VISIBLE);
                    holder.tv_count.setText(NumberUtils.format(bean.count) + food.unit);
                    break;
            }
            holder.iv_del.setVisibility(View.VISIBLE);
            holder.tv_count.setVisibility(View.VISIBLE);
        } else {
            holder.tv_approximate.setVisibility(View.GONE);
            holder.iv_del.setVisibility(View.GONE);
            holder.tv_count.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind so a recycled row reports the food it now shows;
        // the listener field is read at click time, so one set later still applies.
        holder.iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onFoodClickListener != null) {
                    onFoodClickListener.onAddClick(food);
                }
            }
        });
        holder.iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onFoodClickListener != null) {
                    onFoodClickListener.onDeleteClick(food);
                }
            }
        });

        return convertView;
    }

    /**
     * @return 0 无Header，1 Header静态显示在顶部，2 Header被下一组推动
     */
    public int getHeaderState(int position){
        // Worked case with keys 3, 3, 5, 5: position 0 gives 1, position 1 gives 2 because the
        // next row starts group 5, and positions 2 and 3 give 1. Position 0 never returns 2, even
        // if row 1 starts a new group, and the last row always gives 1 since it has no next row.
        if(position < 0){
            return 0;
        }
        //第一个item的Header静态显示,其余的通过判断下一个item的组名是否和当前item一致确定Header是否被推动
        if(position != 0 && position + 1 < sections.size() && sections.get(position).getKey() != sections.get(position + 1).getKey()){
            return 2;
        }
        return 1;
    }

    public void configureHeader(View header, int position) {
        // Shows the title of the group that the given row belongs to; a header that is not a
        // TextView is left untouched.
        FoodSection section = (FoodSection) getItem(position);
        if(section != null &&  header instanceof TextView){
            ((TextView)header).setText(section.getTitle());
        }
    }

    /**
     * Returns the live map rather than a copy, so it is cleared and refilled on the next
     * setSections.
     */
    public Map<Integer, ParentFoodBean> getParentsById() {
        return parentsById;
    }

    static class ViewHolder {

        @BindView(R.id.tv_right)
        TextView tvRight;

        @BindView(R.id.tv_content)
        TextView tvContent;

        @BindView(R.id.tv_price)
        TextView tv_price;

        @BindView(R.id.tv_count)
        TextView tv_count;

        @BindView(R.id.iv_del)
        ImageView iv_del;

        @BindView(R.id.iv_add)
        ImageView iv_add;

        @BindView(R.id.riv_food)
        ImageView riv_food;

        @BindView(R.id.tv_approximate)
        TextView tv_approximate;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Single optional listener; while it is null, plus and minus taps do nothing.
     */
    private OnFoodClickListener onFoodClickListener;

    public void setOnFoodClickListener(OnFoodClickListener onFoodClickListener) {
        this.onFoodClickListener = onFoodClickListener;
    }

    public interface OnFoodClickListener{

        void onAddClick(FoodBean foodBean);

        void onDeleteClick(FoodBean foodBean);

    }

}
