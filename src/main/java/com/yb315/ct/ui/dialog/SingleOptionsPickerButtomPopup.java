/*
 * Bottom popup showing option names on a non-cyclic wheel, positioned at a given starting index.
 * Confirm reports the option under the wheel to an optional listener; both buttons close the
 * popup. The wheel's labels are built from the options in list order, so wheel positions index the
 * list directly.
 */
package com.yb315.ct.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;
import com.lxj.xpopup.core.BottomPopupView;
import com.yb315.ct.R;
import com.yb315.ct.bean.OptionPickerBean;

import java.util.ArrayList;
import java.util.List;

public class SingleOptionsPickerButtomPopup extends BottomPopupView {

    private WheelView wheelView;
    /**
     * The constructor replaces this default list. A null argument would fail when initWheel loops
     * over it.
     */
    private List<OptionPickerBean> options = new ArrayList<>();
    /**
     * Applied only when the list is non-empty, with no range check.
     */
    private int selectedIndex = 0; // 选中的选项下标
    private OnOptionSelectListener selectListener;

    public SingleOptionsPickerButtomPopup(@NonNull Context context, List<OptionPickerBean> options, int selectedIndex) {
        super(context);
        this.options = options;
        this.selectedIndex = selectedIndex;
    }

    public void setOnSingleSelectListener(OnOptionSelectListener l) {
        this.selectListener = l;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        initWheel();
        initButtons();
    }

    private void initWheel() {
        wheelView = findViewById(R.id.wheel_view);
        // Non-cyclic, so the wheel stops at the first and last option instead of wrapping around.
        wheelView.setCyclic(false);
        wheelView.setTextSize(16);
        wheelView.setTextColorCenter(getContext().getResources().getColor(R.color.color_666666));
        wheelView.setTextColorOut(getContext().getResources().getColor(R.color.color_999999));
        List<String> list = new ArrayList<>();
        for (OptionPickerBean bean : options) {
            list.add(bean.name);
        }
        wheelView.setAdapter(new ArrayWheelAdapter<String>(list));
        // Skipping this on an empty list avoids positioning a wheel that has no items.
        if (options.size() > 0) {
            wheelView.setCurrentItem(selectedIndex);
        }
    }

    private void initButtons() {
        findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.tv_sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no options, confirm only closes the popup and no callback fires.
                if (options.size() > 0) {
                    if (selectListener != null) {
                        // The wheel's current position indexes options directly, because the
                        // labels were added in the same order.
                        selectListener.onSelect(options.get(wheelView.getCurrentItem()));
                    }
                }
                dismiss();
            }
        });
    }

    /**
     * 单选回调接口
     */
    public interface OnOptionSelectListener {
        void onSelect(OptionPickerBean bean);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_single_options_picker;
    }

}
