/*
 * Shows a centred update dialog that cannot be cancelled by the user and exposes its text,
 * progress bar and image views as public fields for callers to update. dismiss closes the dialog
 * only when one exists and is showing.
 */
package com.yb315.ct.ui.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yb315.ct.R;

public class UpdateDialogManager {

    public CenteredDialog dialog;
    public TextView textView;
    public ProgressBar progressBar;
    public ImageView imageView;


    public void show(Context context){
        // Each call builds a new dialog and overwrites all four fields.
        dialog = new CenteredDialog(context, 280, 150, R.layout.dialog_update, R.style.add_dialog);
        dialog.show();
        // Neither the back key nor an outside tap can close it; only dismiss() does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // These lookups run after show(), and they return null if the layout lacks the ids.
        textView = dialog.findViewById(R.id.tv_dialog_update);
        progressBar = dialog.findViewById(R.id.pb_dialog_update);
        imageView = dialog.findViewById(R.id.iv_dialog_quit);
    }

    public void dismiss(){
        // Guarding on null and isShowing makes repeated calls, or calls made before show, do
        // nothing.
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

}
