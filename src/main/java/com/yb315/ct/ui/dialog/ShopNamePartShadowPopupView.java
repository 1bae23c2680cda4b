/*
 * Partial-shadow popup that lists restaurants in a vertical RecyclerView and marks the currently
 * selected one. The constructor only stores the list and the selection. onCreate finds the list
 * view, adds the layout manager, divider, adapter and click handler, then sizes the list from the
 * item count. Tapping a row reports that restaurant to the optional listener and closes the popup.
 * The adapter highlights the row whose restaurant_id equals the selected restaurant's.
 */
package com.yb315.ct.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lxj.xpopup.impl.PartShadowPopupView;
import com.yb315.ct.R;
import com.yb315.ct.bean.RestaurantBean;
import com.yb315.ct.ui.decoration.ColorDividerItemDecoration;
import com.yb315.ct.util.DensityUtils;

import java.util.List;

public class ShopNamePartShadowPopupView extends PartShadowPopupView {

    /**
     * The list goes straight to the adapter and sets the height. selectedRestaurant and every
     * item's restaurant_id must be non-null, because bindItem dereferences both.
     */
    private List<RestaurantBean> restaurants;
    private RestaurantBean selectedRestaurant;
    private RecyclerView recyclerView;
    private ShopNameAdapter adapter;
    private OnRestaurantSelectListener selectListener;
    private Context context;

    /**
     * Optional; without a listener, a tap only closes the popup.
     */
    public void setOnSelectListener(OnRestaurantSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public ShopNamePartShadowPopupView(@NonNull Context context, RestaurantBean selectedRestaurant, List<RestaurantBean> restaurants) {
        super(context);
        this.context = context;

        this.restaurants = restaurants;
        this.selectedRestaurant = selectedRestaurant;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        recyclerView = findViewById(R.id.rv_popup_shop_name);

        initRecyclerView();
        initItemClick();

        updateListHeight();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The 0.5dp divider thickness matches the 0.5dp per gap counted in updateListHeight. Its
        // colour is taken from resources.
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(
                context,
                LinearLayoutManager.VERTICAL,
                DensityUtils.dp2px(context, 0.5f),
                getResources().getColor(R.color.color_DDDDDD),
                DensityUtils.dp2px(context, 10f),
                DensityUtils.dp2px(context, 10f)
        ));

        adapter = new ShopNameAdapter(restaurants);
        recyclerView.setAdapter(adapter);
    }

    private void initItemClick() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped restaurant is read back from the adapter by position.
                RestaurantBean bean = (RestaurantBean) adapter.getItem(position);
                if (selectListener != null) {
                    selectListener.onSelect(bean);
                }
                // Closes after the listener runs, whether or not a listener is set.
                dismiss();
            }
        });
    }

    /**
     * Six or more rows are capped at 277dp. Fewer rows get 55dp each plus a 0.5dp divider between
     * rows. For example, 3 rows give 165 + 1 = 166dp, and 5 rows give exactly 277dp. A null or empty
     * list keeps the layout's own height.
     */
    private void updateListHeight() {
        if (restaurants != null && restaurants.size() > 0) {
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            // More than five rows means the list scrolls inside the fixed 277dp height.
            if (restaurants.size() > 5) {
                params.height = DensityUtils.dp2px(context, 277f);
            } else {
                // The height is computed in dp first and converted to pixels once.
                params.height = DensityUtils.dp2px(context, 55f * restaurants.size() + 0.5f * (restaurants.size() - 1));
            }
            recyclerView.setLayoutParams(params);
        }
    }

    public class ShopNameAdapter extends BaseQuickAdapter<RestaurantBean, BaseViewHolder> {

        public ShopNameAdapter(List<RestaurantBean> data) {
            super(R.layout.item_shop_name, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RestaurantBean item) {
            bindItem(helper, item);
        }

        /**
         * 绑定item数据
         */
        protected void bindItem(BaseViewHolder helper, RestaurantBean item) {
            helper.setText(R.id.tv_shop_name, item.name);
            // Rows are matched by id equality, not by object identity, so a different instance
            // with the same id still counts as selected.
            boolean isSelected = item.restaurant_id.equals(selectedRestaurant.restaurant_id);
            helper.setVisible(R.id.iv_select, isSelected);
            // The selected row gets the FFA847 text colour and the tick; every other row gets
            // 333333 with the tick hidden.
            helper.setTextColor(R.id.tv_shop_name, isSelected ? mContext.getResources().getColor(R.color.color_FFA847) : mContext.getResources().getColor(R.color.color_333333));
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_shop_name_part_shadow;
    }

    /**
     * Receives the tapped restaurant just before the popup closes.
     */
    public interface OnRestaurantSelectListener {
        void onSelect(RestaurantBean bean);
    }
}
