/*
 * A side drawer that lets the user filter order records by order status and by order time, then
 * hands both choices back through OnSureListener. onCreate sizes the status-bar spacer, builds a
 * four-section VirtualLayoutManager list (status title, status grid, time title, time grid) and
 * wires the sure and reset buttons. The current choice lives in selectedStatus and selectedTime.
 * The two grid adapters read these fields when binding and overwrite them when an item is tapped,
 * so only the option with the matching id is highlighted. Sure closes the drawer and reports the
 * pair; reset puts both back to id "0" and re-binds every section.
 */
package com.yb315.ct.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.lxj.xpopup.core.DrawerPopupView;
import com.yb315.ct.R;
import com.yb315.ct.bean.OptionPickerBean;
import com.yb315.ct.ui.adapter.TitleAdapter;
import com.yb315.ct.util.DensityUtils;
import com.yb315.ct.util.StatusBarUtils;

import java.util.LinkedList;

/**
 * des: 订单记录 筛选
 */

public class OrderRecordDrawerPopupView extends DrawerPopupView {
    /**
     * Group id handed to the status section's TitleAdapter; the time section uses 101.
     */
    private final int statusGroupId = 100;
    /**
     * Status choices in on-screen grid order. StatusSelectAdapter indexes this array by adapter
     * position, so its fixed item count of 4 must equal this length. Selection is compared by id,
     * which is why id "0" here matches the default and reset beans.
     */
    public static final OptionPickerBean[] STATUS_OPTIONS = new OptionPickerBean[]{
            new OptionPickerBean("0", "不限"),
            new OptionPickerBean("1", "未付款"),
            new OptionPickerBean("2", "已完成"),
            new OptionPickerBean("3", "已失效")
    };
    private final int timeGroupId = 101;
    /**
     * Time choices, indexed by position in TimeSelectAdapter in the same way and under the same
     * length rule as STATUS_OPTIONS.
     */
    public static final OptionPickerBean[] TIME_OPTIONS = new OptionPickerBean[]{
            new OptionPickerBean("0", "不限"),
            new OptionPickerBean("1", "今天"),
            new OptionPickerBean("2", "昨天"),
            new OptionPickerBean("3", "本周")
    };

    private TextView statusBarView;
    private RecyclerView recyclerView;
    private Context context;

    private TitleAdapter statusTitleAdapter;
    private StatusSelectAdapter statusSelectAdapter;

    private TitleAdapter timeTitleAdapter;
    private TimeSelectAdapter timeSelectAdapter;

    private DelegateAdapter delegateAdapter;
    /**
     * Raw list of the four section adapters. The order in which they are added is the order they
     * appear on screen.
     */
    private LinkedList delegates;

    private final int defaultGroupId = 0;
    private OptionPickerBean selectedStatus = new OptionPickerBean("0", "不限");
    private final int defaultTypeValue = 1;
    private OptionPickerBean selectedTime = new OptionPickerBean("0", "不限");

    private OnSureListener sureListener;

    public void setOnSureListener(OnSureListener sureListener) {
        this.sureListener = sureListener;
    }

    public interface OnSureListener {
        void onSure(OptionPickerBean status, OptionPickerBean time);
    }

    /**
     * status and time must not be null, because both grid binders call .id.equals on them. Their
     * ids decide which buttons start highlighted. A bean whose id matches no option leaves every
     * button in that group plain until one is tapped.
     */
    public OrderRecordDrawerPopupView(@NonNull Context context, OptionPickerBean status, OptionPickerBean time) {
        super(context);
        this.context = context;
        selectedStatus = status;
        selectedTime = time;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        initStatusBar();
        // Must be found before initRecycler, which sets this view's layout manager and adapter.
        recyclerView = findViewById(R.id.rv_drawer_order_record);
        initRecycler();
        bindClickListeners();
    }

    private void initStatusBar() {
        statusBarView = findViewById(R.id.statusbar);
        // Builds RelativeLayout params from the spacer's current ones and changes only the height
        // to the system status bar height, so the drawer content starts below the status bar.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(statusBarView.getLayoutParams());
        params.height = StatusBarUtils.getStatusBarHeight();
        statusBarView.setLayoutParams(params);
    }

    private void bindClickListeners() {
        findViewById(R.id.bt_sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, then reports the current pair. This is either what the constructor
                // received, what reset set, or the option-array entries last tapped.
                dismiss();
                if (sureListener != null)
                    sureListener.onSure(selectedStatus, selectedTime);
            }
        });
        findViewById(R.id.bt_reset).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fresh beans rather than the array entries; matching is by id, so the "不限"
                // buttons in both groups still light up.
                selectedStatus = new OptionPickerBean("0", "不限");
                selectedTime = new OptionPickerBean("0", "不限");
                // Re-binds all four sections so both grids drop their old highlight. The listener
                // hears nothing until sure is tapped.
                delegateAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initRecycler() {
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);

        delegates = new LinkedList();

        // Title margins are left 10dp, top 21dp, right 0, bottom 12dp, converted to pixels.
        SingleLayoutHelper titleLayoutHelper = new SingleLayoutHelper();
        titleLayoutHelper.setMargin(
                DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 21),
                DensityUtils.dp2px(context, 0), DensityUtils.dp2px(context, 12)
        );
        statusTitleAdapter = new TitleAdapter(context, titleLayoutHelper, statusGroupId,
                "订单状态", R.color.color_333333, 14, -1);
        delegates.add(statusTitleAdapter);

        // Three columns with 10dp gaps and 10dp side margins. With autoExpand off, the short last
        // row keeps column-width cells instead of stretching: four options give a row of 3 and
        // then a single cell one column wide.
        GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(3);
        gridLayoutHelper.setAutoExpand(false);
        gridLayoutHelper.setGap(DensityUtils.dp2px(context, 10));
        gridLayoutHelper.setMargin(
                DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 0),
                DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 0));
        statusSelectAdapter = new StatusSelectAdapter(gridLayoutHelper);
        delegates.add(statusSelectAdapter);

        // Each section gets its own helper instance rather than reusing the first one, because
        // each adapter returns its helper from onCreateLayoutHelper.
        titleLayoutHelper = new SingleLayoutHelper();
        titleLayoutHelper.setMargin(
                DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 21),
                DensityUtils.dp2px(context, 0), DensityUtils.dp2px(context, 12)
        );
        timeTitleAdapter = new TitleAdapter(context, titleLayoutHelper, timeGroupId,
                "下单时间", R.color.color_333333, 14, -1);
        delegates.add(timeTitleAdapter);

        gridLayoutHelper = new GridLayoutHelper(3);
        gridLayoutHelper.setAutoExpand(false);
        gridLayoutHelper.setMargin(
                DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 0),
                DensityUtils.dp2px(context, 10), DensityUtils.dp2px(context, 0));
        gridLayoutHelper.setGap(DensityUtils.dp2px(context, 10));
        timeSelectAdapter = new TimeSelectAdapter(gridLayoutHelper);
        delegates.add(timeSelectAdapter);

        // Fixes the section order: status title, status grid, time title, time grid.
        delegateAdapter.setAdapters(delegates);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_drawer_order_record;
    }

    /**
     * Grid of status buttons; reads and writes the enclosing drawer's selectedStatus.
     */
    class StatusSelectAdapter extends DelegateAdapter.Adapter {

        private LayoutHelper layoutHelper;

        public StatusSelectAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType returns 0 for every position, so each holder is inflated from
            // item_order_record_select.
            switch (viewType) {
                case 0:
                    return new StatusViewHolder(LayoutInflater.from(context)
                            .inflate(R.layout.item_order_record_select, parent, false));
                default:
                    break;
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case 0:
                    StatusViewHolder vh = (StatusViewHolder) holder;
                    bindStatusItem(vh, position);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Fixed at 4 to match STATUS_OPTIONS. A larger count would index past the array in
            // bindStatusItem.
            return 4;
        }

        private void bindStatusItem(StatusViewHolder vh, int position) {
            final OptionPickerBean info = STATUS_OPTIONS[position];
            String text = info.name;
            vh.contentButton.setText(text);
            // Compares ids, not object identity, so a bean passed to the constructor or created by
            // reset still highlights the option with the same id.
            boolean isSelected = selectedStatus.id.equals(info.id);
            // The selected and unselected states swap both the background drawable and the text
            // colour.
            vh.contentButton.setBackground(isSelected ?
                    getResources().getDrawable(R.drawable.shape_color_5dp_ffa847) :
                    getResources().getDrawable(R.drawable.shape_color_5dp_f5f5f5));
            vh.contentButton.setTextColor(isSelected ?
                    getResources().getColor(R.color.white) :
                    getResources().getColor(R.color.color_333333));
            // A tap stores this position's array entry and re-binds this section, so the previous
            // highlight clears. The time grid is not re-bound.
            vh.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedStatus = STATUS_OPTIONS[position];
                    notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Holder for one option cell; contentButton is the bt_content button in the inflated item.
     */
    static class StatusViewHolder extends RecyclerView.ViewHolder {
        Button contentButton;

        public StatusViewHolder(View view) {
            super(view);
            contentButton = view.findViewById(R.id.bt_content);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

    /**
     * Time counterpart of StatusSelectAdapter. It uses view type 1 and reads and writes
     * selectedTime.
     */
    class TimeSelectAdapter extends DelegateAdapter.Adapter {

        private LayoutHelper layoutHelper;

        public TimeSelectAdapter(LayoutHelper layoutHelper) {
            this.layoutHelper = layoutHelper;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return layoutHelper;
        }

        @Override
        public TimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1:
                    return new TimeViewHolder(LayoutInflater.from(context)
                            .inflate(R.layout.item_order_record_select, parent, false));
                default:
                    break;
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case 1:
                    TimeViewHolder vh = (TimeViewHolder) holder;
                    bindSelectItem(vh, position);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Fixed at 4 to match TIME_OPTIONS, which bindSelectItem indexes by position.
            return 4;
        }

        private void bindSelectItem(TimeViewHolder vh, int position) {
            final OptionPickerBean info = TIME_OPTIONS[position];
            String text = info.name;
            vh.contentButton.setText(text);
            // Matches by id, so the constructor or reset bean highlights the option with the same
            // id.
            boolean isSelected = selectedTime.id.equals(info.id);
            vh.contentButton.setBackground(isSelected ?
                    getResources().getDrawable(R.drawable.shape_color_5dp_ffa847) :
                    getResources().getDrawable(R.drawable.shape_color_5dp_f5f5f5));
            vh.contentButton.setTextColor(isSelected ?
                    getResources().getColor(R.color.white) :
                    getResources().getColor(R.color.color_333333));
            // A tap stores this position's TIME_OPTIONS entry and re-binds only the time grid.
            vh.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTime = TIME_OPTIONS[position];
                    notifyDataSetChanged();
                }
            });
        }

    }

    static class TimeViewHolder extends RecyclerView.ViewHolder {
        Button contentButton;

        public TimeViewHolder(View view) {
            super(view);
            contentButton = view.findViewById(R.id.bt_content);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }
    }

}
