/*
 * A drop-down shopping-cart panel that lists FoodBean rows and passes every add, remove, clear and
 * typed quantity to an OnFoodListener. Nothing shown here changes a food's count. The constructor
 * keeps the caller's list and gives it to ShopCartAdapter, so the caller updates counts and
 * refreshes through getAdapter() and updateHeight(). Tapping a row's count opens an
 * OrderSheetInputPopupView for that food, and its confirmed value is passed out as onQuantity.
 */
package com.yb315.ct.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.PartShadowPopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.yb315.ct.R;
import com.yb315.ct.bean.FoodBean;
import com.yb315.ct.ui.decoration.ColorDividerItemDecoration;
import com.yb315.ct.util.DensityUtils;
import com.yb315.ct.util.NumberUtils;
import com.yb315.ct.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * des: 弹出 购物车
 */

public class OrderSheetPartShadowPopupView extends PartShadowPopupView {
    private RecyclerView recyclerView;
    private TextView clearView;

    /**
     * The empty initial list is replaced by the constructor argument. A null argument would fail
     * at foods.size() in updateHeight.
     */
    private ArrayList<FoodBean> foods = new ArrayList<>();
    private Context context;

    private ShopCartAdapter adapter;

    private OnFoodListener listener;

    private OrderSheetInputPopupView inputPopup;

    public OrderSheetPartShadowPopupView(@NonNull Context context, ArrayList<FoodBean> foods) {
        super(context);
        this.context = context;
        this.foods = foods;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        recyclerView = findViewById(R.id.rv_popup_shop_cart);
        clearView = findViewById(R.id.tv_clean);
        initRecycler();
        // Runs after the list view is found, and sizes it to the number of foods at creation.
        updateHeight();
    }

    private void initRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new ColorDividerItemDecoration(context,
                LinearLayoutManager.VERTICAL, DensityUtils.dp2px(context, 0.5f),
                getResources().getColor(R.color.color_DDDDDD),
                DensityUtils.dp2px(context, 10f), DensityUtils.dp2px(context, 10f)));

        adapter = new ShopCartAdapter(foods);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each row is given 80.5dp, capped at five rows. Three foods give 241.5dp; six or more give
     * 402.5dp (5 × 80.5), and the list scrolls. Call it again after the list grows or shrinks.
     */
    public void updateHeight() {
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        if (foods.size() > 5) {
            params.height = DensityUtils.dp2px(context, 402.5f);
        } else {
            params.height = DensityUtils.dp2px(context, foods.size() * 80.5f);
        }
        recyclerView.setLayoutParams(params);
    }

    public void setOnSheetFoodListener(OnFoodListener listener) {
        this.listener = listener;
    }

    public interface OnFoodListener {
        void onAdd(FoodBean food);

        void onRemove(FoodBean food);

        void onQuantity(FoodBean food, double quantity);

        void onClear();
    }

    public ShopCartAdapter getAdapter() {
        return adapter;
    }

    public class ShopCartAdapter extends BaseQuickAdapter {

        public ShopCartAdapter(List<FoodBean> data) {
            super(R.layout.item_order_sheet_shop_cart, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindItem(helper, (FoodBean) item);
        }

        protected void bindItem(BaseViewHolder helper, final FoodBean food) {
            helper.setText(R.id.tv_content, food.name);

            // Shows line total = unit price × count, rounded to 2 places, e.g. price "3.5" with
            // count 2 gives 7.0. price is a string parsed here, so a non-numeric price throws
            // NumberFormatException while binding.
            helper.setText(R.id.tv_price, NumberUtils
                    .formatPrice(
                            NumberUtils.round(Double.parseDouble(food.price) * food.count, 2)
                    )
            );

            TextView tv_spec = (TextView) helper.getView(R.id.tv_spec);
            // INVISIBLE rather than GONE, so rows without a spec keep the same layout.
            if (StringUtils.isEmpty(food.localSelectAttr)) {
                tv_spec.setVisibility(View.INVISIBLE);
            } else {
                tv_spec.setVisibility(View.VISIBLE);
                String name = food.localSelectAttr;
                tv_spec.setText(name);
            }

            ImageView addView = (ImageView) helper.getView(R.id.iv_add);
            ImageView delView = (ImageView) helper.getView(R.id.iv_del);
            TextView countView = (TextView) helper.getView(R.id.tv_count);
            TextView tv_approximate = (TextView) helper.getView(R.id.tv_approximate);

            // A count of 0 or less leaves only the add button. Unit type 2 also shows the
            // approximate marker; any other unit type shows the plain count, as type 1 does.
            if (food.count > 0) {
                switch (food.unit_type) {
                    case 1:
                    default:
                        tv_approximate.setVisibility(View.GONE);
                        countView.setText(NumberUtils.format(food.count) + food.unit);
                        break;
                    case 2:
                        tv_approximate.setVisibility(View.VISIBLE);
                        countView.setText(NumberUtils.format(food.count) + food.unit);
                        break;
                }
                delView.setVisibility(View.VISIBLE);
                countView.setVisibility(View.VISIBLE);
            } else {
                tv_approximate.setVisibility(View.GONE);
                delView.setVisibility(View.GONE);
                countView.setVisibility(View.GONE);
            }

            // Listeners are set again on every bind because holders are reused. Each one captures
            // the food bound to the row at that moment.
            addView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdd(food);
                    }
                }
            });

            delView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRemove(food);
                    }
                }
            });

            // clearView lies outside the list, yet its listener is only set here while binding a
            // row. With an empty list, no row binds and this code gives it no listener.
            clearView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClear();
                    }
                }
            });

            // Tapping the count opens the quantity input for this food.
            countView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInputPopup(food);
                }
            });
        }

    }

    /**
     * Acts as a toggle. If the last input dialog opened here is still showing, the tap closes it.
     * Otherwise a new dialog is built with the food's name, unit and unit_type, so unit_type 1 or
     * 2 picks its input rules.
     */
    private void showInputPopup(final FoodBean source) {
        if (inputPopup != null && inputPopup.isShow()) {
            inputPopup.dismiss();
            inputPopup = null;
        } else {
            OrderSheetInputPopupView inputPopupView =
                    new OrderSheetInputPopupView(context, source.name, source.unit, source.unit_type);
            inputPopupView.setInputListener(new OrderSheetInputPopupView.InputListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm(double value) {
                    // Sends the confirmed value with this food to the cart listener; cancel does
                    // nothing here.
                    if (listener != null) {
                        listener.onQuantity(source, value);
                    }
                }
            });
            // Keeps the shown dialog so the next tap on a count can find it and close it.
            inputPopup = (OrderSheetInputPopupView) new XPopup.Builder(context).setPopupCallback(
                    new SimpleCallback() {
                        @Override
                        public void onShow() {
                        }

                        @Override
                        public void beforeShow() {
                        }

                        @Override
                        public void onDismiss() {
                        }

                        @Override
                        public void onCreated() {
                        }
                    }
            ).asCustom(
                    inputPopupView
            ).show();
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_order_sheet_shop_cart;
    }

}
