/*
 * Shows a centred popup with an optional title, a vertical list of strings, and cancel and confirm
 * buttons, reporting a button press or a tapped item through callbacks. The chained setters only
 * store fields. initPopupContent reads those fields when it builds the content, so the setters
 * must be called before that happens. A tapped item dismisses the popup and passes its text on,
 * while both buttons route through onClick.
 */
package com.yb315.ct.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.yb315.ct.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListPopupView extends CenterPopupView implements View.OnClickListener {

    String title;
    List<String> items;
    OnCancelListener cancelCallback;
    OnConfirmListener confirmCallback;
    ItemSelectListener itemCallback;
    TextView tvTitle;
    RecyclerView recyclerView;
    TextView tvCancel;
    TextView tvConfirm;
    ContentAdapter contentAdapter;
    /**
     * Visibility flags applied once in initPopupContent; only hideConfirm has a setter here.
     */
    boolean hideCancel = false;
    boolean hideConfirm = false;
    boolean hideTitle = false;
    boolean hideContent = false;

    public ListPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        tvTitle = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.rv_content);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);

        // Both buttons take the popup library's primary colour; subclasses can override
        // setButtonColors to change this.
        setButtonColors();

        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        // A null or empty title leaves whatever text tv_title has in the layout.
        if (!TextUtils.isEmpty(title)) tvTitle.setText(title);
        // initRecycler must run before setItemClickListener, which attaches to the contentAdapter
        // it creates.
        initRecycler();
        setItemClickListener();

        // GONE removes a hidden view from layout entirely, so it takes up no space.
        if (hideCancel) tvCancel.setVisibility(GONE);
        if (hideConfirm) tvConfirm.setVisibility(GONE);
        if (hideTitle) tvTitle.setVisibility(GONE);
        if (hideContent) recyclerView.setVisibility(GONE);

    }

    protected void setButtonColors() {
        tvCancel.setTextColor(XPopup.getPrimaryColor());
        tvConfirm.setTextColor(XPopup.getPrimaryColor());
    }

    /**
     * Any of the three callbacks may be null; each one is null-checked before it is called.
     */
    public ListPopupView setCallbacks(OnConfirmListener confirmCallback, OnCancelListener cancelCallback, ItemSelectListener itemCallback) {
        this.cancelCallback = cancelCallback;
        this.confirmCallback = confirmCallback;
        this.itemCallback = itemCallback;
        return this;
    }

    public ListPopupView setTitleAndItems(String title, String... items) {
        this.title = title;
        // Varargs items are copied into a new ArrayList, so later changes to the passed array do
        // not reach the list.
        this.items = new ArrayList<>();
        Collections.addAll(this.items, items);
        return this;
    }

    public ListPopupView setTitleAndItems(String title, List<String> items) {
        this.title = title;
        // Stores the given list reference as is rather than copying it.
        this.items = items;
        return this;
    }

    public ListPopupView setConfirmHidden(){
        hideConfirm = true;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Cancel always reaches dismiss() after its callback. Confirm reaches dismiss() only when popupInfo.autoDismiss is
        // true.
        if (v == tvCancel) {
            if (cancelCallback != null) cancelCallback.onCancel();
            dismiss();
        } else if (v == tvConfirm) {
            if (confirmCallback != null) confirmCallback.onConfirm();
            if (popupInfo.autoDismiss) dismiss();
        }
    }

    private void initRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the items field as it stands now, so setTitleAndItems has to be
        // called before the content is built.
        contentAdapter = new ContentAdapter(items);
        recyclerView.setAdapter(contentAdapter);
    }

    private void setItemClickListener() {
        contentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // dismiss() comes before itemCallback. The item is read from the adapter's data at the
                // tapped position, not from the items field.
                dismiss();
                String selectedItem = (String) adapter.getData().get(position);
                if (itemCallback != null)
                    itemCallback.onItemSelected(selectedItem);
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_list;
    }

    public interface ItemSelectListener {
        void onItemSelected(String item);
    }

    /**
     * Binds each string into tv_content of popup_item_content; bindText is the hook a subclass can
     * override.
     */
    public class ContentAdapter extends BaseQuickAdapter<String, BaseViewHolder>{

        public ContentAdapter(List<String> items) {
            super(R.layout.popup_item_content, items);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            bindText(helper, item);
        }

        protected void bindText(BaseViewHolder helper, String item) {
            helper.setText(R.id.tv_content, item);
        }

    }
}
