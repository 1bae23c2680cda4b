/*
 * Shows a dialog with a caller-supplied layout and style, then positions its window in the centre
 * of the screen. The window fills the screen width and is as tall as its content.
 */
package com.yb315.ct.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class CenteredDialog extends Dialog {
    private static int DEFAULT_WIDTH = 160;
    private static int DEFAULT_HEIGHT = 120;

    public CenteredDialog(Context context, int width, int height, int layout, int style) {
        super(context, style);
        try {
            // If inflating the layout throws, including running out of memory, the failure is
            // swallowed and a garbage collection is requested. The window is still set up below,
            // possibly with no content.
            setContentView(layout);
        } catch (OutOfMemoryError | Exception e) {
            System.gc();
        }
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        // The window's layout attributes are edited in place and then written back with
        // setAttributes, which is what applies the change. FILL_PARENT is the older name for
        // MATCH_PARENT.
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }
}
