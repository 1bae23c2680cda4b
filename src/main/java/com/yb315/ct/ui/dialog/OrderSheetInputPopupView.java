/*
 * A centred dialog for typing a quantity, showing the given title and unit, that passes the parsed
 * number to an InputListener. The type argument picks the keyboard and the limits. Type 1 takes
 * numbers of at least 1. Type 2 takes numbers above 0, with the keyboard and decimal filter chosen
 * from the default account's role category. onCreate finds the views, makes this class the click
 * handler of cancel and confirm, then fills in the title and unit. Set the listener before confirm
 * is tapped, since confirm does nothing without one.
 */
package com.yb315.ct.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.core.CenterPopupView;
import com.yb315.ct.R;
import com.yb315.ct.account.Account;
import com.yb315.ct.account.AccountManager;
import com.yb315.ct.util.StringUtils;
import com.yb315.ct.weiget.DecimalInputFilter;

/**
 * des: 输入弹框 用于输入数量
 */

public class OrderSheetInputPopupView extends CenterPopupView implements View.OnClickListener {

    TextView titleView;
    EditText contentEdit;
    TextView unitView;
    TextView cancelView;
    TextView confirmView;

    String title = "";
    String unit = "";
    /**
     * 1 means whole-number entry and 2 means role-dependent entry. Any other value keeps the
     * edit's layout input type, and confirm then does nothing after parsing.
     */
    int inputType = 1;

    private Account settings;

    public OrderSheetInputPopupView(@NonNull Context context, String title, String unit, int type) {
        super(context);
        this.title = title;
        this.unit = unit;
        this.inputType = type;
        // Read at construction but used only for type 2 in initViews.
        settings = AccountManager.getInstance().getDefaultAccount();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        initViews();
        bindListeners();
        fillTexts();
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        unitView = findViewById(R.id.tv_unit);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);
        contentEdit = findViewById(R.id.et_content);

        switch (inputType) {
            case 1:
                contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 2:
                switch (settings.getRoleCate()) {
                    case 1:
                        // Role category 1 allows a decimal point, and the filter limits it to one
                        // decimal digit, as in "2.5". setFilters replaces any filters from the
                        // layout. Other role categories keep the layout's input type.
                        contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        DecimalInputFilter filter = new DecimalInputFilter();
                        filter.setDecimalDigits(1);
                        contentEdit.setFilters(new InputFilter[]{filter});
                        break;
                    case 2:
                        contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void fillTexts() {
        titleView.setText(title);
        unitView.setText(unit);
    }

    private void bindListeners() {
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    private InputListener listener;

    /**
     * Returns this so the call can be chained where the dialog is built.
     */
    public OrderSheetInputPopupView setInputListener(InputListener listener) {
        this.listener = listener;
        return this;
    }

    public interface InputListener {
        void onCancel();

        void onConfirm(double value);
    }

    @Override
    public void onClick(View v) {
        // Cancel tells the listener first, then closes.
        if (v == cancelView) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        } else if (v == confirmView) {
            // With no listener, confirm returns before reading the text, and the dialog stays
            // open.
            if (listener == null) {
                return;
            }
            String text = contentEdit.getText().toString().trim();
            // Blank input, or input that is no number (such as a lone "."), is ignored silently: no
            // toast is shown and the dialog stays open.
            if(StringUtils.isEmpty(text))return;
            double value;
            try {
                value = Double.parseDouble(text);
            } catch (NumberFormatException e) {
                return;
            }
            switch (inputType) {
                case 1:
                    // Type 1 rejects anything below 1: "0.5" shows a toast and keeps the dialog
                    // open, while "1" passes.
                    if (value < 1) {
                        ToastUtils.show("请输入大于1的数量");
                    } else {
                        listener.onConfirm(value);
                        // The listener always runs first. popupInfo.autoDismiss decides
                        // whether the dialog then closes.
                        if(popupInfo.autoDismiss)dismiss();
                    }
                    break;
                case 2:
                    // Type 2 accepts any positive value, such as "0.1", and rejects 0 with a
                    // toast.
                    if (value <= 0) {
                        ToastUtils.show("请输入大于0的数量");
                    } else {
                        listener.onConfirm(value);
                        if(popupInfo.autoDismiss)dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_order_sheet_input;
    }
}
