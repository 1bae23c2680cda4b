/*
 * Supplies exactly one full-width TextView row to a vlayout DelegateAdapter, placed by the
 * LayoutHelper given in the constructor. The row height is fixed from heightDp when the holder is
 * created, while text, colour and size are applied on every bind. getItemViewType returns the
 * constructor's viewType for that one row.
 */
package com.yb315.ct.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.yb315.ct.util.DensityUtils;

/**
 * One section-title row for a vlayout list. An empty title makes a spacer row.
 */
public class TitleAdapter extends DelegateAdapter.Adapter<TitleAdapter.TitleViewHolder> {

    private Context context;
    private LayoutHelper layoutHelper;
    private int viewType;
    private String title;
    /**
     * This is a colour resource id, resolved through getResources on each bind, not a colour
     * value.
     */
    private int colorRes;
    private float textSizeSp;
    private int heightDp;

    /**
     * heightDp -1 wraps the text; any other value is the row height in dp.
     */
    public TitleAdapter(Context context, LayoutHelper layoutHelper, int viewType, String title, int colorRes, float textSizeSp, int heightDp) {
        this.context = context;
        this.layoutHelper = layoutHelper;
        this.viewType = viewType;
        this.title = title;
        this.colorRes = colorRes;
        this.textSizeSp = textSizeSp;
        this.heightDp = heightDp;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @NonNull
    @Override
    public TitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // For example, heightDp 40 at density 3.0 becomes 120px through dp2px.
        int height = heightDp == -1 ? ViewGroup.LayoutParams.WRAP_CONTENT : DensityUtils.dp2px(context, heightDp);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return new TitleViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull TitleViewHolder holder, int position) {
        // A recycled holder gets its text, colour and size reset here, but keeps the height it was
        // created with.
        holder.title.setText(title);
        holder.title.setTextColor(context.getResources().getColor(colorRes));
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public int getItemCount() {
        // There is always one row, so position is always 0 and is not read.
        return 1;
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        TitleViewHolder(TextView itemView) {
            super(itemView);
            title = itemView;
        }
    }
}
