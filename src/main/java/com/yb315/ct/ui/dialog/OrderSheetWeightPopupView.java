/*
 * Shows a bottom sheet where the user picks a weight or count for one food item and confirms it.
 * onCreate finds the views, fills in the item's picture, name and price per unit, then draws the
 * starting weight of 1. The plus and minus icons step the weight by whole units. Tapping the count
 * opens an OrderSheetInputPopupView, and a number confirmed there replaces the weight. Every
 * change is redrawn by updateCountView, and confirming passes the item and the final weight to the
 * listener set by setOnOrderSheetWeightListener.
 */
package com.yb315.ct.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.lxj.xpopup.core.BottomPopupView;
import com.yb315.ct.R;
import com.yb315.ct.bean.FoodBean;
import com.yb315.ct.util.NumberUtils;
import com.yb315.ct.image.GlideImageLoader;

/**
 * 订单-称重输入
 */
public class OrderSheetWeightPopupView extends BottomPopupView {

    /**
     * Kept because image loading and building the input popup both need it after construction.
     */
    private Context context;
    private FoodBean food;
    private ImageView foodImage;
    private TextView foodNameText;
    private TextView singlePriceText;
    private ImageView closeView;
    private Button sureButton;
    /**
     * Current weight, shared by the step icons, the typed input and the confirm button. It starts
     * at 1 and can hold fractions, or values at or below zero, once a number is typed.
     */
    private double weight = 1d;
    private ImageView reduceView;
    private ImageView addView;
    private TextView countText;
    private TextView approximateText;
    /**
     * Holds the last input popup shown, so a later tap on the count can find it and close it.
     */
    private OrderSheetInputPopupView inputPopup;
    private OrderSheetWeightListener listener;

    /**
     * food must not be null, because showFood and updateCountView read its fields when the sheet
     * is created.
     */
    public OrderSheetWeightPopupView(@NonNull Context context, FoodBean food) {
        super(context);
        this.context = context;
        this.food = food;
    }

    public interface OrderSheetWeightListener {
        void onWeightConfirm(FoodBean food, double weight);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // The views are found first because showFood and every click handler use these fields.
        bindViews();
        showFood();
        bindListeners();
    }

    private void bindViews() {
        foodImage = (ImageView) findViewById(R.id.riv_food);
        foodNameText = (TextView) findViewById(R.id.tv_food_name);
        singlePriceText = (TextView) findViewById(R.id.tv_food_single_price);
        closeView = (ImageView) findViewById(R.id.iv_close);
        sureButton = (Button) findViewById(R.id.bt_sure);
        reduceView = (ImageView) findViewById(R.id.iv_del);
        addView = (ImageView) findViewById(R.id.iv_add);
        countText = (TextView) findViewById(R.id.tv_count);
        approximateText = (TextView) findViewById(R.id.tv_approximate);
    }

    private void showFood() {
        GlideImageLoader.getInstance().loadImage(context, foodImage, food.pic, R.mipmap.bg_load_square);
        foodNameText.setText(food.name);
        // Joins price and unit with a slash, so a price of 12 with unit 斤 reads 12/斤.
        singlePriceText.setText(food.price + "/" + food.unit);
        updateCountView(approximateText, countText, reduceView);
    }

    private void bindListeners() {
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, only dismiss() runs. With one, it receives the current weight,
                // which may be a typed fractional value.
                dismiss();
                if (listener != null) {
                    listener.onWeightConfirm(food, weight);
                }
            }
        });

        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds one whole unit. A typed 0 therefore becomes 1, and the hidden count and
                // minus icon come back.
                weight++;
                updateCountView(approximateText, countText, reduceView);
            }
        });

        reduceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping down stops once the weight is 1 or less: 2.5 goes to 1.5 and then to
                // 0.5, and further taps leave 0.5 as it is.
                if (weight > 1) {
                    weight--;
                }
                updateCountView(approximateText, countText, reduceView);
            }
        });

        countText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputPopup();
            }
        });
    }

    public void setOnOrderSheetWeightListener(OrderSheetWeightListener listener) {
        this.listener = listener;
    }

    /**
     * 显示输入数量的弹窗
     */
    private void showInputPopup() {
        // If a previous input popup is kept and its isShow() is true, this click only calls its dismiss() and
        // forgets it, instead of opening a second one.
        if (null != inputPopup && inputPopup.isShow()) {
            inputPopup.dismiss();
            inputPopup = null;
            return;
        }

        OrderSheetInputPopupView inputView = new OrderSheetInputPopupView(context, food.name, food.unit, food.unit_type);
        inputView.setInputListener(new OrderSheetInputPopupView.InputListener() {
            @Override
            public void onConfirm(double number) {
                // The typed number replaces the weight outright instead of being added to it, and
                // cancelling leaves the weight unchanged.
                weight = number;
                updateCountView(approximateText, countText, reduceView);
            }

            @Override
            public void onCancel() {

            }
        });

        inputPopup = (OrderSheetInputPopupView) new XPopup.Builder(context)
                .setPopupCallback(new SimpleCallback() {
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
                })
                .asCustom(inputView)
                .show();

    }

    /**
     * 更新数量显示
     */
    private void updateCountView(TextView approximateText, TextView countText, ImageView reduceView) {
        // Only typed input can bring the weight to zero or below. In that case the count, the
        // minus icon and the approximate label are all hidden.
        if (weight > 0) {
            // unit_type 1 hides the approximate label and 2 shows it. Any other value skips both
            // branches, so the count text keeps whatever it showed before.
            switch (food.unit_type) {
                case 1:
                    approximateText.setVisibility(View.GONE);
                    countText.setText(NumberUtils.format(weight) + food.unit);
                    break;
                case 2:
                    approximateText.setVisibility(View.VISIBLE);
                    countText.setText(NumberUtils.format(weight) + food.unit);
                    break;
            }

            reduceView.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
        } else {
            approximateText.setVisibility(View.GONE);
            reduceView.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getImplLayoutId() {
        // This layout must contain every id looked up in bindViews, or later use of those fields
        // fails on null.
        return R.layout.popup_weight;
    }
}
