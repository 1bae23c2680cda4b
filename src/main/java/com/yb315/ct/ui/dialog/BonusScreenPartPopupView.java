/*
 * Shows a filter panel that drops down from an anchor, with shop, role and time-range sections
 * stacked in one RecyclerView through vlayout sub-adapters. The three current selections live in
 * fields that every sub-adapter reads when binding. Shop and role rows only display the chosen
 * name and forward taps to ScreenClickListener, so the host picks a value and pushes it back
 * through the setters, while time rows change the selection in place. Reset restores default
 * selections and redraws, and confirm hands all three selections to SureListener and dismisses.
 * The setters touch adapters built in onCreate, so they work only after the popup has been
 * created.
 */
package com.yb315.ct.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.lxj.xpopup.impl.PartShadowPopupView;
import com.yb315.ct.R;
import com.yb315.ct.bean.OptionPickerBean;
import com.yb315.ct.ui.adapter.TitleAdapter;
import com.yb315.ct.util.DensityUtils;

import java.util.LinkedList;

public class BonusScreenPartPopupView extends PartShadowPopupView {

    private Context context;
    private TitleAdapter shopHeader;
    private TitleAdapter roleHeader;
    private TitleAdapter timeHeader;
    private TitleAdapter spacerItem;
    private RoleAdapter roleAdapter;
    private TimeAdapter timeAdapter;
    private ShopAdapter shopAdapter;
    /**
     * Current selections, read on every bind; each must be non-null when its section is drawn,
     * because binding reads its name or id.
     */
    private OptionPickerBean selectedShop;
    private OptionPickerBean selectedRole;
    private OptionPickerBean selectedTime;

    private RecyclerView recyclerView;
    private DelegateAdapter delegateAdapter;
    /**
     * Sub-adapters in display order; DelegateAdapter lays them out top to bottom in the order they
     * were added.
     */
    private LinkedList adapters;

    private final int shopHeaderType = 100;
    private final int roleHeaderType = 101;
    private final int timeHeaderType = 102;
    private final int spacerType = 102;
    /**
     * Item view types returned by each sub-adapter's getItemViewType and checked again in its
     * create method before inflating a row.
     */
    private final int shopItemType = 0;
    private final int roleItemType = 1;
    private final int timeItemType = 2;

    /**
     * Labels for the time grid; the index doubles as the selection id, so position 0 pairs with id
     * "0", position 1 with "1", and so on.
     */
    public String[] timeOptions={"总榜","本月","昨天","今天"};

    /**
     * Only stores the initial selections; views and adapters are not built until onCreate runs.
     */
    public BonusScreenPartPopupView(@NonNull Context context, OptionPickerBean selectedShop, OptionPickerBean selectedRole, OptionPickerBean selectedTime) {
        super(context);
        this.context = context;
        this.selectedShop = selectedShop;
        this.selectedRole = selectedRole;
        this.selectedTime = selectedTime;
    }

    /**
     * Optional; while it is null, taps on the shop and role rows do nothing.
     */
    private ScreenClickListener screenClickListener;

    public void setOnScreenClickListener(ScreenClickListener screenClickListener) {
        this.screenClickListener = screenClickListener;
    }

    /**
     * Optional; when null, the confirm button just dismisses without reporting anything.
     */
    private SureListener sureListener;

    public void setOnSureListener(SureListener sureListener) {
        this.sureListener = sureListener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // The RecyclerView must be found before initRecyclerView, which attaches the layout
        // manager and adapter to it.
        recyclerView = findViewById(R.id.rv_popup_bonus);
        initRecyclerView();
        bindClickListeners();
    }

    private void bindClickListeners() {
        findViewById(R.id.bt_sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sureListener != null) {
                    sureListener.onSure(selectedShop, selectedRole, selectedTime);
                }
                dismiss();
            }
        });
        findViewById(R.id.bt_reset).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults are empty ids for shop and role and id "0" for time, which highlights
                // the first time option again; nothing reaches SureListener until confirm is
                // pressed.
                selectedShop = new OptionPickerBean("", "权限范围内不限");
                selectedRole = new OptionPickerBean("", "不限角色");
                selectedTime = new OptionPickerBean("0", "总榜");
                // Rebinds every section so the shop and role rows show the default names and the
                // time grid moves its highlight.
                delegateAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initRecyclerView() {
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);

        adapters = new LinkedList();

        // shop section: title followed by the selected shop
        SingleLayoutHelper shopHeaderHelper = new SingleLayoutHelper();
        // Side margins of 10dp with none at top or bottom; every section except the spacer uses
        // these same margins.
        shopHeaderHelper.setMargin(DensityUtils.dp2px(context, 10.0F), DensityUtils.dp2px(context, 0.0F), DensityUtils.dp2px(context, 10.0F), DensityUtils.dp2px(context, 0.0F));
        shopHeader = new TitleAdapter(context, shopHeaderHelper, shopHeaderType, "门店选择", R.color.color_999999, 16.0F, 55);
        adapters.add(shopHeader);

        // One column, so the single shop row spans the full width.
        GridLayoutHelper shopHelper = new GridLayoutHelper(1);
        shopHelper.setAutoExpand(true);
        shopHelper.setGap(DensityUtils.dp2px(context, 10.0F));
        shopHelper.setMargin(DensityUtils.dp2px(context, 10.0F), DensityUtils.dp2px(context, 0.0F), DensityUtils.dp2px(context, 10.0F), DensityUtils.dp2px(context, 0.0F));
        shopAdapter = new ShopAdapter(shopHelper);
        adapters.add(shopAdapter);

        // role section: title followed by the selected role
        SingleLayoutHelper roleHeaderHelper = new SingleLayoutHelper();
        roleHeaderHelper.setMargin(DensityUtils.dp2px(context, 10.0F), DensityUtils.dp2px(context, 0.0F), DensityUtils.dp2px(context, 10.0F), DensityUtils.dp2px(context, 0.0F));
        roleHeader = new TitleAdapter(context, roleHeaderHelper, roleHeaderType, "角色", R.color.color_999999, 16.0F, 55);
        adapters.add(roleHeader);

        GridLayoutHelper roleHelper = new GridLayoutHelper(1);
        roleHelper.setAutoExpand(true);
        roleHelper.setMargin(DensityUtils.dp2px(context, 10.0F), DensityUtils.dp2px(context, 0.0F), DensityUtils.dp2px(context, 10.0F), DensityUtils.dp2px(context, 0.0F));
        roleHelper.setGap(DensityUtils.dp2px(context, 10.0F));
        roleAdapter = new RoleAdapter(roleHelper);
        adapters.add(roleAdapter);

        // time section: title followed by the four time ranges
        SingleLayoutHelper timeHeaderHelper = new SingleLayoutHelper();
        timeHeaderHelper.setMargin(DensityUtils.dp2px(context, 10.0F), DensityUtils.dp2px(context, 0.0F), DensityUtils.dp2px(context, 10.0F), DensityUtils.dp2px(context, 0.0F));
        timeHeader = new TitleAdapter(context, timeHeaderHelper, timeHeaderType, "时间范围", R.color.color_999999, 16.0F, 55);
        adapters.add(timeHeader);

        // Four columns matching the four time options, so they sit together on one row.
        GridLayoutHelper timeHelper = new GridLayoutHelper(4);
        timeHelper.setAutoExpand(true);
        timeHelper.setMargin(DensityUtils.dp2px(context, 10.0F), DensityUtils.dp2px(context, 0.0F), DensityUtils.dp2px(context, 10.0F), DensityUtils.dp2px(context, 0.0F));
        timeHelper.setGap(DensityUtils.dp2px(context, 10.0F));
        timeAdapter = new TimeAdapter(timeHelper);
        adapters.add(timeAdapter);

        // empty title used as bottom spacing
        SingleLayoutHelper spacerHelper = new SingleLayoutHelper();
        spacerItem = new TitleAdapter(context, spacerHelper, spacerType, "", R.color.color_999999, 16.0F, 50);
        adapters.add(spacerItem);

        // The order of this list sets the on-screen order: shop, role, time, then spacer.
        delegateAdapter.setAdapters(adapters);
    }

    /**
     * Receives the three selections only when the confirm button is pressed, just before the popup
     * dismisses.
     */
    public interface SureListener {
        void onSure(OptionPickerBean selectedShop, OptionPickerBean selectedRole, OptionPickerBean selectedTime);
    }

    /**
     * The popup has no shop or role list of its own; the host handles these taps and returns the
     * choice through the matching setter.
     */
    public interface ScreenClickListener {
        void onShopClick();

        void onRoleClick();
    }

    public OptionPickerBean getSelectShopOptionPickerBean() {
        return selectedShop;
    }

    /**
     * Must be called after onCreate, because shopAdapter is null before that; only the shop
     * section is rebound.
     */
    public void setSelectShopOptionPickerBean(OptionPickerBean selectedShop) {
        this.selectedShop = selectedShop;
        shopAdapter.notifyDataSetChanged();
    }

    public OptionPickerBean getSelectRoleOptionPickerBean() {
        return selectedRole;
    }

    /**
     * Same rule as the shop setter: call only after onCreate; only the role row is redrawn.
     */
    public void setSelectRoleOptionPickerBean(OptionPickerBean selectedRole) {
        this.selectedRole = selectedRole;
        roleAdapter.notifyDataSetChanged();
    }

    public OptionPickerBean getSelectTimeOptionPickerBean() {
        return selectedTime;
    }

    /**
     * Call only after onCreate; the time grid rebinds and highlights the option whose index equals
     * the new id.
     */
    public void setSelectTimeOptionPickerBean(OptionPickerBean selectedTime) {
        this.selectedTime = selectedTime;
        timeAdapter.notifyDataSetChanged();
    }

    class ShopAdapter extends DelegateAdapter.Adapter {

        private LayoutHelper layoutHelper;

        public ShopAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public int getItemCount() {
            // Always exactly one row, showing the current shop.
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createShopHolder(parent, viewType);
        }

        public ShopHolder createShopHolder(ViewGroup parent, int viewType) {
            if (viewType == shopItemType) {
                return new ShopHolder(LayoutInflater.from(context).inflate(R.layout.item_screen_txt, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The cast holds because this adapter only ever creates ShopHolder instances.
            bindShopHolder((ShopHolder) holder, position);
        }

        public void bindShopHolder(ShopHolder holder, final int position) {
            holder.textView.setText(selectedShop.name);
            // The shop row always uses the highlighted style, since it shows the single current
            // choice rather than a list of options.
            holder.textView.setBackground(getResources().getDrawable(R.drawable.shape_color_while_stroke_ffa847));
            holder.textView.setTextColor(getResources().getColor(R.color.color_FFA847));
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (screenClickListener != null) {
                        screenClickListener.onShopClick();
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return shopItemType;
        }
    }

    /**
     * Caches the text view from item_screen_txt; all three item holders inflate that same layout.
     */
    static class ShopHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public ShopHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_screen_content);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    class RoleAdapter extends DelegateAdapter.Adapter {

        private LayoutHelper layoutHelper;

        public RoleAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRoleHolder(parent, viewType);
        }

        public RoleHolder createRoleHolder(ViewGroup parent, int viewType) {
            if (viewType == roleItemType) {
                return new RoleHolder(LayoutInflater.from(context).inflate(R.layout.item_screen_txt, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindRoleHolder((RoleHolder) holder, position);
        }

        public void bindRoleHolder(RoleHolder holder, final int position) {
            holder.textView.setText(selectedRole.name);
            holder.textView.setBackground(getResources().getDrawable(R.drawable.shape_color_while_stroke_ffa847));
            holder.textView.setTextColor(getResources().getColor(R.color.color_FFA847));
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (screenClickListener != null) {
                        screenClickListener.onRoleClick();
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return roleItemType;
        }
    }

    static class RoleHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public RoleHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_screen_content);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    class TimeAdapter extends DelegateAdapter.Adapter {

        private LayoutHelper layoutHelper;

        public TimeAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public int getItemCount() {
            // Must equal timeOptions.length, because binding indexes that array by position.
            return 4;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTimeHolder(parent, viewType);
        }

        public TimeHolder createTimeHolder(ViewGroup parent, int viewType) {
            if (viewType == timeItemType) {
                return new TimeHolder(LayoutInflater.from(context).inflate(R.layout.item_screen_txt, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindTimeHolder((TimeHolder) holder, position);
        }

        public void bindTimeHolder(TimeHolder holder, final int position) {
            String option=timeOptions[position];
            holder.textView.setText(option);
            // Example: after reset the id is "0", so only position 0 matches; tapping position 2
            // stores id "2", and after the rebind only the third option is highlighted.
            boolean isSelect = selectedTime.id.equals(position+"");
            holder.textView.setBackground(isSelect ? getResources().getDrawable(R.drawable.shape_color_while_stroke_ffa847) : getResources().getDrawable(R.drawable.shape_color_while_stroke_999999));
            holder.textView.setTextColor(isSelect ? getResources().getColor(R.color.color_FFA847) : getResources().getColor(R.color.color_999999));
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Capturing position at bind time works because the four time rows never
                    // change place.
                    selectedTime =new OptionPickerBean(position+"",timeOptions[position]);
                    // Rebinds only the time grid so the highlight moves to the tapped option; the
                    // popup stays open and nothing is reported until confirm.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return timeItemType;
        }
    }

    static class TimeHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public TimeHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_screen_content);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_bonus_screen;
    }

}
