/*
 * Wires the six view fields of PersonalEvaluateActivity to the inflated layout and clears them on
 * unbind. Every lookup is required, so a layout that lacks one of these ids, or holds a view of
 * another type, fails at bind time with an exception that names the field. No click listeners are
 * set here; the activity attaches the refresh and load-more handlers itself.
 */
package com.yb315.ct.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.yb315.ct.R;

public class PersonalEvaluateActivity_ViewBinding implements Unbinder {
    private PersonalEvaluateActivity target;

    @UiThread
    public PersonalEvaluateActivity_ViewBinding(PersonalEvaluateActivity target, View source) {
        this.target = target;

        // The description string is used only in the exception text when the view is missing or
        // has the wrong type.
        target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_refresh, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
        target.smart_refresh_header = Utils.findRequiredViewAsType(source, R.id.smart_refresh_header, "field 'smart_refresh_header'", ClassicsHeader.class);
        target.smart_refresh_footer = Utils.findRequiredViewAsType(source, R.id.smart_refresh_footer, "field 'smart_refresh_footer'", ClassicsFooter.class);
        target.rv_personal_evaluate = Utils.findRequiredViewAsType(source, R.id.rv_personal_evaluate, "field 'rv_personal_evaluate'", RecyclerView.class);
        target.tv_avg_star = Utils.findRequiredViewAsType(source, R.id.tv_avg_star, "field 'tv_avg_star'", TextView.class);
        target.tv_evaluate_num = Utils.findRequiredViewAsType(source, R.id.tv_evaluate_num, "field 'tv_evaluate_num'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PersonalEvaluateActivity target = this.target;
        // Guards against a second unbind. After this.target is cleared, the local copy is used to
        // null the fields so the activity no longer holds its views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSmartRefreshLayout = null;
        target.smart_refresh_header = null;
        target.smart_refresh_footer = null;
        target.rv_personal_evaluate = null;
        target.tv_avg_star = null;
        target.tv_evaluate_num = null;
    }
}
