/*
 * Wraps a Dialog whose whole content is one ProgressBar on a transparent, untitled window. The
 * factory and the setters return the same instance, so calls can be chained from create to show.
 * dismiss can be called whether or not the dialog is showing.
 */
package com.yb315.ct.weiget.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A progress HUD: a dialog with no title or background that shows only a spinner.
 */
public class LoadingDialog {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private Dialog dialog;
    private ProgressBar progressBar;

    private LoadingDialog(Context context) {
        dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, because the platform
        // refuses window features once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressBar = new ProgressBar(context);
        dialog.setContentView(progressBar);
        // A transparent window background leaves the spinner alone on screen, with no dialog frame
        // behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the spinner never close the dialog.
        dialog.setCanceledOnTouchOutside(false);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    public LoadingDialog setStyle(Style style) {
        // SPIN_INDETERMINATE is an endless spinner.
        progressBar.setIndeterminate(style == Style.SPIN_INDETERMINATE);
        return this;
    }

    /**
     * Whether the back key closes the dialog.
     */
    public LoadingDialog setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public LoadingDialog show() {
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        // This check lets dismiss run twice, or before show, without calling Dialog.dismiss on a
        // hidden dialog.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
