/*
 * Shows a partial-shadow filter popup where the user picks one customer gender and one sort order,
 * and hands both choices back on confirm. The constructor seeds selectedSex and selectedSort.
 * onCreate builds a virtual-layout list of five stacked sections (gender title, gender grid, sort
 * title, sort grid, spacer) and then wires the confirm and reset buttons. The two grid adapters
 * read the shared selection fields to highlight the current cell and write to them on tap. The
 * grids and both buttons all work from those same two fields, and options are matched by id rather
 * than by object identity.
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

public class CustomerScreenPartPopupView extends PartShadowPopupView {

    /**
     * Set through setOnSureListener and may stay null, in which case confirm only dismisses.
     */
    private CustomerScreenPartPopupView.SureListener sureListener;
    private RecyclerView recyclerView;
    /**
     * Sub-adapters handed to delegateAdapter; their order in this list is the top-to-bottom order
     * of sections on screen.
     */
    private LinkedList cells;
    private TitleAdapter sexCell;
    /**
     * Id passed to TitleAdapter for the gender title row; 101 and 102 below go to the sort title
     * and the spacer rows.
     */
    private final int sexCellId = 100;
    private TitleAdapter sortCell;
    private final int sortCellId = 101;
    private TitleAdapter blankCell;
    private final int blankCellId = 102;
    /**
     * View type that FilterAdapter returns for every gender cell and checks again before
     * inflating.
     */
    private final int defaultCellId= 0;
    private FilterAdapter genderAdapter;
    private DelegateAdapter delegateAdapter;
    private Context context;

    /**
     * Current gender choice, compared with sexOptions only by id when highlighting; the
     * constructor replaces this default.
     */
    private OptionPickerBean selectedSex = new OptionPickerBean("all", "默认");
    /**
     * Gender grid contents in display order; FilterAdapter's item count and bind positions index
     * straight into this array.
     */
    private OptionPickerBean[] sexOptions = new OptionPickerBean[]{
            new OptionPickerBean("all", "默认"),
            new OptionPickerBean("male", "男"),
            new OptionPickerBean("female", "女"),
            new OptionPickerBean("unknow", "未知")
    };

    /**
     * View type that SortAdapter returns for every cell and checks before inflating.
     */
    private final int sortViewType = 1;
    private SortAdapter sortAdapter;
    private OptionPickerBean selectedSort = new OptionPickerBean("ctime", "默认");
    /**
     * Sort grid contents in display order; SortAdapter indexes this array by position the same
     * way.
     */
    private OptionPickerBean[] sortOptions = new OptionPickerBean[]{
            new OptionPickerBean("ctime", "默认"),
            new OptionPickerBean("acost", "消费最多"),
            new OptionPickerBean("income", "收益最高"),
            new OptionPickerBean("lcost", "最近消费")
    };

    /**
     * Neither selection may be null and each needs a non-null id, because both grid adapters call
     * id.equals on them while binding.
     */
    public CustomerScreenPartPopupView(@NonNull Context context, OptionPickerBean selectedSex, OptionPickerBean selectedSort) {
        super(context);
        this.context = context;
        this.selectedSex = selectedSex;
        this.selectedSort = selectedSort;
    }

    /**
     * The confirm handler reads this field at tap time, so the listener can be set before or after
     * the popup is shown.
     */
    public void setOnSureListener(CustomerScreenPartPopupView.SureListener listener){
        sureListener = listener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        recyclerView = findViewById(R.id.rv_popup_my_customer);
        // The list must be built before bindButtons, because the reset handler calls
        // notifyDataSetChanged on the delegateAdapter created here.
        setupList();

        bindButtons();
    }

    private void bindButtons() {
        findViewById(R.id.bt_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onSure runs after dismiss() and gets the selections as they are at tap time.
                dismiss();
                if (sureListener != null)
                    sureListener.onSure(selectedSex, selectedSort);
            }
        });

        findViewById(R.id.bt_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset builds fresh beans whose ids match the first entries of sexOptions and
                // sortOptions, so those two cells become highlighted; sureListener hears nothing
                // until confirm.
                selectedSex = new OptionPickerBean("all", "默认");
                selectedSort = new OptionPickerBean("ctime", "默认");
                // Rebinds every section, so both grids repaint against the reset selections at
                // once.
                delegateAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setupList() {
        // DelegateAdapter needs a VirtualLayoutManager so that each sub-adapter is laid out by its
        // own LayoutHelper.
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);

        // 构造数据源
        cells = new LinkedList();

        SingleLayoutHelper sexTitleLayout = new SingleLayoutHelper();
        // Margins are given in dp and converted to pixels: 10 left, 0 top, 10 right, 0 bottom,
        // matching the grids below so titles and cells line up.
        sexTitleLayout.setMargin(DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 0), DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 0));
        sexCell = new TitleAdapter(context, sexTitleLayout, sexCellId, "客户性别", R.color.color_999999, 16f, 55);
        cells.add(sexCell);

        // Four columns for four gender options fill exactly one row; with autoExpand off, a short
        // last row keeps normal-width cells instead of stretching them.
        GridLayoutHelper sexFilterLayout = new GridLayoutHelper(4);
        sexFilterLayout.setAutoExpand(false);
        sexFilterLayout.setGap(DensityUtils.dp2px(context, 10));
        sexFilterLayout.setMargin(DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 0), DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 0));
        genderAdapter = new FilterAdapter(sexFilterLayout);
        cells.add(genderAdapter);

        SingleLayoutHelper sortTitleLayout = new SingleLayoutHelper();
        sortTitleLayout.setMargin(DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 0), DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 0));
        sortCell = new TitleAdapter(context, sortTitleLayout, sortCellId, "排序", R.color.color_999999, 16f, 55);
        cells.add(sortCell);

        GridLayoutHelper sortFilterLayout = new GridLayoutHelper(4);
        sortFilterLayout.setAutoExpand(false);
        sortFilterLayout.setMargin(DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 0), DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 0));
        sortFilterLayout.setGap(DensityUtils.dp2px(context, 10));
        sortAdapter = new SortAdapter(sortFilterLayout);
        cells.add(sortAdapter);

        SingleLayoutHelper blankLayout = new SingleLayoutHelper();
        // Spacer section with an empty title at the bottom of the list.
        blankCell = new TitleAdapter(context, blankLayout, blankCellId, "", R.color.color_999999, 16f, 50);
        cells.add(blankCell);

        // Sections appear in the order they were added: gender title, gender grid, sort title,
        // sort grid, spacer.
        delegateAdapter.setAdapters(cells);
    }

    /**
     * Holds the single TextView of item_screen_txt, looked up once per inflated cell.
     */
    static class FilterViewHolder extends RecyclerView.ViewHolder {
        private TextView text;
        public FilterViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_screen_content);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    /**
     * Receives both selections as they stand when confirm is tapped.
     */
    public interface SureListener{
        void onSure(OptionPickerBean selectedSex, OptionPickerBean selectedSort);
    }

    /**
     * Gender grid with one cell per sexOptions entry; a cell is highlighted when its id equals
     * selectedSex.id.
     */
    class FilterAdapter extends DelegateAdapter.Adapter<FilterViewHolder> {
        private LayoutHelper layoutHelper;

        public FilterAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public int getItemViewType(int position) {
            return defaultCellId;
        }

        @Override
        public CustomerScreenPartPopupView.FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == defaultCellId) {
                return new CustomerScreenPartPopupView.FilterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_screen_txt, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(CustomerScreenPartPopupView.FilterViewHolder holder, int position) {
            // Position indexes sexOptions directly; for example, position 2 binds the third entry,
            // which is highlighted only if selectedSex.id equals that entry's id.
            OptionPickerBean option = sexOptions[position];
            holder.text.setText(option.name);
            boolean isCurrent = selectedSex.id.equals(option.id);
            holder.text.setBackground(isCurrent ?
                    getResources().getDrawable(R.drawable.shape_color_while_stroke_ffa847) :
                    getResources().getDrawable(R.drawable.shape_color_while_stroke_999999)
            );
            holder.text.setTextColor(isCurrent ? getResources().getColor(R.color.color_FFA847) : getResources().getColor(R.color.color_999999));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping stores the chosen option and rebinds only this grid, which moves the
                    // highlight; the sort grid and sureListener are untouched until confirm.
                    selectedSex = sexOptions[position];
                    genderAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return sexOptions.length;
        }
    }

    static class SortViewHolder extends RecyclerView.ViewHolder {
        private TextView text;
        public SortViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_screen_content);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    /**
     * Same pattern as FilterAdapter, but driven by sortOptions and selectedSort.
     */
    class SortAdapter extends DelegateAdapter.Adapter<SortViewHolder> {
        private LayoutHelper layoutHelper;

        public SortAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public int getItemViewType(int position) {
            return sortViewType;
        }

        @Override
        public CustomerScreenPartPopupView.SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == sortViewType) {
                return new CustomerScreenPartPopupView.SortViewHolder(LayoutInflater.from(context).inflate(R.layout.item_screen_txt, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(CustomerScreenPartPopupView.SortViewHolder holder, int position) {
            OptionPickerBean option = sortOptions[position];
            holder.text.setText(option.name);
            boolean isCurrent = selectedSort.id.equals(option.id);
            holder.text.setBackground(isCurrent ?
                    getResources().getDrawable(R.drawable.shape_color_while_stroke_ffa847) :
                    getResources().getDrawable(R.drawable.shape_color_while_stroke_999999)
            );
            holder.text.setTextColor(isCurrent ? getResources().getColor(R.color.color_FFA847) : getResources().getColor(R.color.color_999999));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the sort grid is refreshed; the gender selection stays as it is.
                    selectedSort = sortOptions[position];
                    sortAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return sortOptions.length;
        }
    }

    @Override
    protected int getImplLayoutId() {
        // This layout must contain rv_popup_my_customer, bt_sure and bt_reset, which onCreate
        // looks up.
        return R.layout.popup_my_customer_screen;
    }
}
