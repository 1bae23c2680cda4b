/*
 * Shows a bottom sheet where the user picks one value for each attribute of a food item and a
 * quantity, then reports both to a listener. The constructor clears every attribute's choice.
 * onCreate finds the views and builds one list from a chain of sub-adapters: a food info row, then
 * a title, a four-column value grid and a divider for each attribute, then a quantity row and a
 * blank spacer. Value taps write into each attribute's localSelectFoodAttrValueBean and rebuild
 * food.localSelectAttr. The quantity lives in the count field, which the plus and minus buttons or
 * a number entry popup change, and confirm hands a clone of the food plus count to the listener.
 */
package com.yb315.ct.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.lxj.xpopup.core.BottomPopupView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yb315.ct.R;
import com.yb315.ct.bean.FoodAttrBean;
import com.yb315.ct.bean.FoodAttrValueBean;
import com.yb315.ct.bean.FoodBean;
import com.yb315.ct.ui.adapter.TitleAdapter;
import com.yb315.ct.util.DensityUtils;
import com.yb315.ct.util.NumberUtils;
import com.yb315.ct.util.StringUtils;
import com.yb315.ct.image.GlideImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OrderSheetSpecPopupView extends BottomPopupView {

    /**
     * Fixed view types for the info row and the quantity row, which the spacer row also reports;
     * attribute rows instead take running numbers from itemCounter.
     */
    private final int foodViewType = 1000;
    private final int countViewType = 1001;

    private RecyclerView recyclerView;

    private FoodBean food;
    private DelegateAdapter delegateAdapter;
    private Context context;

    /**
     * Sub-adapters in display order; the order in which initRecycler adds them is the order the
     * rows appear on screen.
     */
    private LinkedList items;
    private ImageView closeButton;
    private Button confirmButton;
    private OnSpecSelectedListener listener;
    /**
     * Selected quantity, starting at 1. Plus raises it by 1 and minus lowers it by 1 but never
     * below 1, while the entry popup may set any number, including fractions or values at or below
     * 0.
     */
    private double count = 1;
    /**
     * Raised before each title, grid and divider adapter is made, so each gets its own view type:
     * the first attribute's three adapters get 1, 2 and 3, and the second attribute's get 4, 5 and
     * 6.
     */
    private int itemCounter = 0;

    /**
     * Views of the quantity row, stored by CountHolder's constructor so the entry popup callback
     * can refresh them; they stay null until that row has been created.
     */
    private TextView quantityText;
    private TextView quantityLabel;
    private ImageView deleteButton;
    /**
     * The entry popup that is open now, kept so a second tap on the count closes it instead of
     * opening another.
     */
    private OrderSheetInputPopupView inputPopup;

    /**
     * Receives the food clone and the chosen quantity when confirm is pressed.
     */
    public interface OnSpecSelectedListener {
        void onSpecConfirmed(FoodBean food, double quantity);
    }

    /**
     * The given FoodBean is kept and mutated directly, so any earlier choices stored on its
     * attributes are wiped when a new popup is built for it.
     */
    public OrderSheetSpecPopupView(@NonNull Context context, FoodBean food) {
        super(context);
        this.context = context;
        this.food = food;
        resetSelections();
    }

    /**
     * Writes id -1 and an empty name into every attribute's selection, the same pair that a second
     * tap on a chosen value writes, so both mean no choice. updateSelectedText then sets
     * localSelectAttr to empty because no name is left.
     */
    private void resetSelections() {
        if (food.isAttr()) {
            for (FoodAttrBean attr : food.attr) {
                attr.localSelectFoodAttrValueBean.id = -1;
                attr.localSelectFoodAttrValueBean.name = "";
            }
        }
        updateSelectedText();
    }

    /**
     * Joins the non-empty chosen names in attribute order with commas. For example, choices
     * "Large" and "Hot" give "Large,Hot", and no choices give an empty string. For a food without
     * attributes, localSelectAttr is left as it was.
     */
    private void updateSelectedText() {
        if (food.isAttr()) {
            List<String> selectedNames = new ArrayList<>();
            for (FoodAttrBean attr : food.attr) {
                if (!StringUtils.isEmpty(attr.localSelectFoodAttrValueBean.name)) {
                    selectedNames.add(attr.localSelectFoodAttrValueBean.name);
                }
            }
            if (selectedNames.size() > 0) {
                String[] names = selectedNames.toArray(new String[0]);
                food.localSelectAttr = org.apache.commons.lang3.StringUtils.join(names, ",");
            }else {
                food.localSelectAttr = "";
            }
        }
    }

    /**
     * findViews must run first because both initRecycler and setupListeners use the views it looks
     * up.
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        findViews();
        initRecycler();
        setupListeners();
    }

    private void findViews() {
        closeButton = (ImageView) findViewById(R.id.iv_close);
        confirmButton = (Button) findViewById(R.id.bt_sure);
        recyclerView = (RecyclerView) findViewById(R.id.rv_specs);
    }

    /**
     * Confirm closes the sheet before notifying the listener. Without a listener, it only closes
     * the sheet.
     */
    private void setupListeners() {
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // The listener receives the result of food.clone() rather than this popup's
                    // own food object, together with the current count.
                    FoodBean selectedFood = food.clone();
                    double quantity = count;
                    listener.onSpecConfirmed(selectedFood, quantity);
                }
            }
        });
    }

    /**
     * Builds the whole list once. The loop reads food.attr for the food whatever isAttr reports.
     */
    private void initRecycler() {
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);


        items = new LinkedList();


        SingleLayoutHelper layoutHelper;
        FoodInfoAdapter foodInfoAdapter;
        TitleAdapter titleAdapter;
        SpecAdapter specAdapter;
        GridLayoutHelper helper;
        float bottomMargin;
        DividerAdapter dividerAdapter;
        CountAdapter countAdapter;
        SpacerAdapter spacerAdapter;


        layoutHelper = new SingleLayoutHelper();
        // The info row is inset 10dp on the left and right, with no top or bottom margin.
        layoutHelper.setMargin(DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 0), DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 0));
        foodInfoAdapter = new FoodInfoAdapter(layoutHelper);
        items.add(foodInfoAdapter);


        // each attribute gets a title, a 4-column grid of values and a divider
        for (int i = 0; i < food.attr.size(); i++) {
            FoodAttrBean attr = food.attr.get(i);
            itemCounter++;
            layoutHelper = new SingleLayoutHelper();
            layoutHelper.setMargin(DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 0), DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 15));
            // The title adapter gets the current itemCounter as its view type, the attribute name
            // as its text, a color resource and a size of 14.
            titleAdapter = new TitleAdapter(context, layoutHelper, itemCounter, attr.name, R.color.color_333333, 14, -1);
            items.add(titleAdapter);

            itemCounter++;
            helper = new GridLayoutHelper(4);
            // With auto expand off, a last row of fewer than four values keeps quarter-width cells
            // instead of being stretched across the row.
            helper.setAutoExpand(false);
            helper.setGap(DensityUtils.dp2px(context, 10));
            helper.setMargin(DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 0), DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 0));
            specAdapter = new SpecAdapter(helper, itemCounter, attr);
            items.add(specAdapter);

            itemCounter++;
            // Only the last attribute's divider has no bottom margin. With three attributes, the
            // dividers for i = 0 and 1 get 15dp, and the divider for i = 2 gets 0, so the quantity
            // row follows it directly.
            bottomMargin = i == food.attr.size() - 1 ? 0 : 15;
            layoutHelper = new SingleLayoutHelper();
            layoutHelper.setMargin(DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 15), DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, bottomMargin));
            dividerAdapter = new DividerAdapter(layoutHelper, itemCounter);
            items.add(dividerAdapter);
        }

        // The quantity row comes after every attribute group.
        layoutHelper = new SingleLayoutHelper();
        layoutHelper.setMargin(DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 0), DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 0));
        countAdapter = new CountAdapter(layoutHelper);
        items.add(countAdapter);


        // The spacer row has no margin on any side.
        layoutHelper = new SingleLayoutHelper();
        layoutHelper.setMargin(DensityUtils.dp2px(context, 0), DensityUtils.dp2px(context, 0), DensityUtils.dp2px(context, 0), DensityUtils.dp2px(context, 0));
        spacerAdapter = new SpacerAdapter(layoutHelper);
        items.add(spacerAdapter);

        // Hands the sub-adapters to the delegate adapter, which lays them out one after another in
        // list order.
        delegateAdapter.setAdapters(items);
    }

    /**
     * Must be set before confirm is pressed, or the confirmed choice is not reported.
     */
    public void setOnOrderSheetSpecListener(OnSpecSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Views of the food info row: picture, name, chosen attributes text and price.
     */
    static class FoodInfoHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        TextView nameText;
        TextView specText;
        TextView priceText;

        public FoodInfoHolder(View itemView) {
            super(itemView);
            image = (RoundedImageView) itemView.findViewById(R.id.riv_food);
            nameText = (TextView) itemView.findViewById(R.id.tv_food_name);
            specText = (TextView) itemView.findViewById(R.id.tv_food_spec);
            priceText = (TextView) itemView.findViewById(R.id.tv_food_single_price);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    /**
     * A single row that reads the shared food field at bind time, so it shows localSelectAttr as
     * it stands when the row is bound.
     */
    class FoodInfoAdapter extends DelegateAdapter.Adapter {
        private LayoutHelper layoutHelper;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFoodInfoHolder((FoodInfoHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFoodInfoHolder(parent, viewType);
        }

        public FoodInfoAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        /**
         * Inflates the row only for foodViewType, the one type getItemViewType reports.
         */
        public FoodInfoHolder createFoodInfoHolder(ViewGroup parent, int viewType) {
            if (viewType == foodViewType) {
                return new FoodInfoHolder(LayoutInflater.from(context).inflate(R.layout.item_spec_food_info, parent, false));
            }
            return null;
        }

        public void bindFoodInfoHolder(FoodInfoHolder holder, int position) {
            // Shows bg_load_square as the placeholder while the picture loads.
            GlideImageLoader.getInstance().loadImage(context, holder.image, food.pic, R.mipmap.bg_load_square);
            holder.nameText.setText(food.name);
            // A fixed label followed by the comma-joined chosen names.
            holder.specText.setText("备注：" + food.localSelectAttr);
            // Shows the price and the unit, joined by a slash.
            holder.priceText.setText(food.price + "/" + food.unit);
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return foodViewType;
        }
    }

    static class SpecTextHolder extends RecyclerView.ViewHolder {
        private TextView contentText;

        public SpecTextHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.tv_spec_content);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    /**
     * One grid cell for each value of a single attribute. A click changes that attribute's
     * selection and re-renders the grid.
     */
    class SpecAdapter extends DelegateAdapter.Adapter {
        private LayoutHelper layoutHelper;
        private int viewType;
        private FoodAttrBean attr;
        private List<FoodAttrValueBean> values;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSpecHolder((SpecTextHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSpecHolder(parent, viewType);
        }

        /**
         * The cells come from attr.value. A null attribute or a null value list gives zero cells.
         */
        public SpecAdapter(LayoutHelper layoutHelper, int viewType, FoodAttrBean attr) {
            this.layoutHelper = layoutHelper;
            this.viewType = viewType;
            this.attr = attr;
            if (this.attr != null) {
                values = this.attr.value;
            }
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        /**
         * Inflates a cell only for the view type given at construction, which getItemViewType
         * returns for every position.
         */
        public SpecTextHolder createSpecHolder(ViewGroup parent, int viewType) {
            if (viewType == this.viewType) {
                return new SpecTextHolder(LayoutInflater.from(context).inflate(R.layout.item_spec_txt, parent, false));
            }
            return null;
        }

        public void bindSpecHolder(SpecTextHolder holder, final int position) {
            final FoodAttrValueBean value = values.get(position);
            holder.contentText.setText(value.name);
            // A cell counts as chosen when its id equals the stored selection id. For example,
            // with a stored id of 7, only the cell whose value id is 7 gets the chosen background
            // and text color.
            boolean isSelected = value.id == attr.localSelectFoodAttrValueBean.id;
            holder.contentText.setBackground(isSelected ? getResources().getDrawable(R.drawable.shape_color_while_stroke_d50606_5dp) : getResources().getDrawable(R.drawable.shape_color_5dp_f6f6f6));
            holder.contentText.setTextColor(isSelected ? getResources().getColor(R.color.color_D50606) : getResources().getColor(R.color.color_333333));

            // A fresh listener is set on each bind, capturing this cell's value and position.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tapping the selected value again clears the selection
                    if (value.id == attr.localSelectFoodAttrValueBean.id) {
                        attr.localSelectFoodAttrValueBean.id = -1;
                        attr.localSelectFoodAttrValueBean.name = "";
                    } else {
                        // This is the same object as value, read again by position.
                        FoodAttrValueBean clickedValue = values.get(position);
                        attr.localSelectFoodAttrValueBean.id = clickedValue.id;
                        attr.localSelectFoodAttrValueBean.name = clickedValue.name;
                    }
                    // localSelectAttr is refreshed first so it holds the new names. Then
                    // notifyDataSetChanged rebinds this grid, which moves the highlight away from
                    // the old cell.
                    updateSelectedText();
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public int getItemCount() {
            return values == null ? 0 : values.size();
        }
    }

    class DividerHolder extends RecyclerView.ViewHolder {

        public DividerHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    /**
     * A single divider row whose layout is inflated with nothing to bind.
     */
    class DividerAdapter extends DelegateAdapter.Adapter {
        private LayoutHelper layoutHelper;
        private int viewType;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindDividerHolder((DividerHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createDividerHolder(parent, viewType);
        }

        public DividerAdapter(LayoutHelper layoutHelper, int viewType) {
            this.layoutHelper = layoutHelper;
            this.viewType = viewType;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        public DividerHolder createDividerHolder(ViewGroup parent, int viewType) {
            if (viewType == this.viewType) {
                return new DividerHolder(LayoutInflater.from(context).inflate(R.layout.line_e6e6e6, parent, false));
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        public void bindDividerHolder(DividerHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }

    /**
     * Forces the row to a height of 98dp; the layout params exist because the layout was inflated
     * against the parent.
     */
    class SpacerHolder extends RecyclerView.ViewHolder {

        public SpacerHolder(View itemView) {
            super(itemView);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.height = DensityUtils.dp2px(context, 98);
            itemView.setLayoutParams(params);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    /**
     * Adds one blank row at the very end of the list.
     */
    class SpacerAdapter extends DelegateAdapter.Adapter {
        private LayoutHelper layoutHelper;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSpacerHolder((SpacerHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSpacerHolder(parent, viewType);
        }

        public SpacerAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        /**
         * Inflates the blank row only for countViewType, the type this adapter reports.
         */
        public SpacerHolder createSpacerHolder(ViewGroup parent, int viewType) {
            if (viewType == countViewType) {
                return new SpacerHolder(LayoutInflater.from(context).inflate(R.layout.item_view_stance, parent, false));
            }
            return null;
        }

        public void bindSpacerHolder(SpacerHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return countViewType;
        }
    }

    /**
     * Wires the plus, minus and count controls in its constructor, so they work from the moment
     * the row exists.
     */
    class CountHolder extends RecyclerView.ViewHolder {
        TextView approximateText;
        ImageView deleteButton;
        ImageView addButton;
        TextView countText;

        public CountHolder(View itemView) {
            super(itemView);
            approximateText = (TextView) itemView.findViewById(R.id.tv_approximate);
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_del);
            addButton = (ImageView) itemView.findViewById(R.id.iv_add);
            countText = (TextView) itemView.findViewById(R.id.tv_count);

            // Publishes this row's views to the popup so the entry popup callback can update them.
            quantityText = countText;
            quantityLabel = approximateText;
            OrderSheetSpecPopupView.this.deleteButton = deleteButton;

            addButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plus has no upper limit.
                    count++;
                    updateCountDisplay(approximateText, countText, deleteButton);
                }
            });

            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Minus stops at 1. For example, 2 becomes 1 and 1 stays 1, and a popup-set
                    // 0.5 also stays because it is not above 1.
                    if (count > 1) {
                        count--;
                    }
                    updateCountDisplay(approximateText, countText, deleteButton);
                }
            });

            // Tapping the count opens the number entry popup, or closes it if it is already
            // showing.
            countText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInputPopup();
                }
            });
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    class CountAdapter extends DelegateAdapter.Adapter {
        private LayoutHelper layoutHelper;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCountHolder((CountHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCountHolder(parent, viewType);
        }

        public CountAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        public CountHolder createCountHolder(ViewGroup parent, int viewType) {
            if (viewType == countViewType) {
                return new CountHolder(LayoutInflater.from(context).inflate(R.layout.item_spec_food_count, parent, false));
            }
            return null;
        }

        /**
         * Each bind redraws the row from the current count.
         */
        public void bindCountHolder(CountHolder holder, int position) {
            updateCountDisplay(holder.approximateText, holder.countText, holder.deleteButton);
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return countViewType;
        }
    }

    /**
     * Toggles the number entry popup. The popup is given the food's name, unit and unit_type, and
     * on confirm it replaces count.
     */
    private void showInputPopup() {
        // a second tap while the input popup is showing closes it
        if (inputPopup != null && inputPopup.isShow()) {
            inputPopup.dismiss();
            inputPopup = null;
            return;
        }

        final OrderSheetInputPopupView inputView = new OrderSheetInputPopupView(context, food.name, food.unit, food.unit_type);
        inputView.setInputListener(new OrderSheetInputPopupView.InputListener() {
            @Override
            public void onConfirm(double number) {
                // Whatever number the popup confirms is taken as is. Values at or below 0 hide the
                // count and delete controls in updateCountDisplay.
                count = number;
                // The row may not exist yet, in which case count is still stored and shown when
                // the row is next bound.
                if (quantityText != null && quantityLabel != null) {
                    updateCountDisplay(quantityLabel, quantityText, deleteButton);
                }
            }

            @Override
            public void onCancel() {
            }
        });

        // show() returns the popup, which is stored so the next tap can tell that it is open. The
        // callbacks have no bodies.
        inputPopup = (OrderSheetInputPopupView) new XPopup.Builder(
                context)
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
     * When count > 0, both the count and the delete button are shown. The label is shown for
     * unit_type 2 and hidden for any other unit_type. When count <= 0, the label, the count and
     * the delete button are all hidden.
     */
    private void updateCountDisplay(TextView labelText, TextView countDisplay, ImageView deleteBtn) {
        // For example, with count 1.5 and unit_type 2, the label is shown and the text is
        // NumberUtils.format(1.5) followed by the unit.
        if (count > 0) {
            if (food.unit_type != 2) {
                labelText.setVisibility(View.GONE);
                countDisplay.setText(NumberUtils.format(count) + food.unit);
            } else if (food.unit_type == 2) {
                labelText.setVisibility(View.VISIBLE);
                countDisplay.setText(NumberUtils.format(count) + food.unit);
            }
            // The delete button stays visible at a count of 1, even though minus then leaves the
            // count unchanged.
            deleteBtn.setVisibility(View.VISIBLE);
            countDisplay.setVisibility(View.VISIBLE);
        } else {
            labelText.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
            countDisplay.setVisibility(View.GONE);
        }
    }

    /**
     * The popup_spec layout must contain iv_close, bt_sure and rv_specs, which findViews looks up.
     */
    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_spec;
    }
}
