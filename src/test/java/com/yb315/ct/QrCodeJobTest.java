/*
 * Logs in as a waiter and opens the personal QR code from the my tab. It checks that the generated
 * code and the name show, and that saving writes an image as wide as the code's layout to the
 * gallery stream.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yb315.ct.ui.activity.PersonalQrCodeActivity;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

public class QrCodeJobTest extends AppTestBase {

    @Test
    public void theQrCodeShowsAndIsSavedToTheGallery() {
        Activity main = login("88888", "waiter01", "654321");
        click(main, R.id.rb_my);
        click(main, R.id.rl_personal_qr_code);
        Activity qr = next();
        assertTrue(qr instanceof PersonalQrCodeActivity);
        ImageView code = qr.findViewById(R.id.iv_qr_code);
        // The code image is set asynchronously, so the test waits until the view holds a bitmap.
        idleUntil(() -> code.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // The top-left pixel is white, the blank margin around the code.
        assertEquals(Color.WHITE, bitmap.getPixel(0, 0));
        assertEquals("李服务", ((TextView) qr.findViewById(R.id.tv_name)).getText().toString());

        // gallery returns the stream the saved picture is captured into, so it is set up before
        // the save click.
        ByteArrayOutputStream gallery = gallery(qr);
        click(qr, R.id.bt_save);
        assertEquals("保存成功", toast());
        Bitmap saved = BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size());
        View layout = qr.findViewById(R.id.ly_qr_code);
        // A width equal to the layout's shows the whole layout was captured, not just the code
        // image.
        assertEquals(layout.getWidth(), saved.getWidth());
    }
}
