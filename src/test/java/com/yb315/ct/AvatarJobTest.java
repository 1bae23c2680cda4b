/*
 * Checks that a picture chosen through the My tab's avatar picker is uploaded, shown and stored,
 * and that broken, deleted or emptied pictures are refused. Each case writes a file into the app's
 * files dir, has the picker hand it back and returns the finished picker's result to the main
 * screen. It then inspects the avatar's centre pixel, the toast and the server's member record.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.yb315.ct.account.AccountManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AvatarJobTest extends AppTestBase {

    /** Writes a red picture (or, when not an image, some text) where the gallery would hand it over. */
    private static String galleryFile(String name, boolean image) throws IOException {
        // Written into the app's own files dir, so no storage permission is involved.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (image) {
                // A solid 300×200 red PNG, so any pixel of the decoded avatar should be red.
                Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.RED);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write("not a picture".getBytes());
            }
        }
        return file.getPath();
    }

    /** Taps the avatar on the My tab, chooses the item and lets the picker hand back the file; returns the finished picker. */
    private static Activity pick(Activity main, String item, String path) {
        // Queues the path for the picker to hand back when it opens.
        PictureSelector.supplyMedia(path);
        click(main, R.id.riv_user);
        clickText(main, item);
        Activity picker = next();
        assertTrue(picker instanceof PictureSelectorActivity);
        return picker;
    }

    private static File compressed(Activity picker) {
        // The first picked item's compressed copy, which the app uploads after the picker returns.
        LocalMedia media = PictureSelector.obtainMultipleResult(shadowOf(picker).getResultIntent()).get(0);
        return new File(media.getCompressPath());
    }

    private static boolean redAvatar(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Any other drawable, such as the placeholder before an upload, counts as not red.
        if (!(drawable instanceof RoundedDrawable)) {
            return false;
        }
        Bitmap bitmap = ((RoundedDrawable) drawable).getSourceBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // The margins tolerate small colour shifts from compressing and rounding the picture.
        return Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16;
    }

    @Test
    public void aPictureFromTheGalleryBecomesTheAvatar() throws IOException {
        Activity main = loginAdmin();
        click(main, R.id.rb_my);
        ImageView header = main.findViewById(R.id.riv_user);
        // Checked first, so the later red can only come from the upload.
        assertFalse(redAvatar(header));
        returnResult(main, pick(main, "相册", galleryFile("photo.png", true)));
        idleUntil(() -> redAvatar(header));
        assertTrue(redAvatar(header));
        String url = server.member("admin01").get("member_avatar").getAsString();
        // The server names the file after the member 1001 and something more, so only the prefix
        // is fixed.
        assertTrue(url.startsWith(server.baseUrl() + "files/avatar_1001_"));
        assertEquals(url, AccountManager.getInstance().getDefaultAccount().getMemberAvatar());
    }

    @Test
    public void aPictureThatCannotBeUsedIsNotUploaded() throws IOException {
        // A real decoder refuses what is not a picture (Robolectric's own would make one up).
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Activity main = loginAdmin();
        click(main, R.id.rb_my);
        returnResult(main, pick(main, "拍照", galleryFile("broken.png", false)));
        // Refused before any upload, so the toast is there at once without waiting.
        assertEquals("图片裁剪压缩失败，请重试", toast());

        Activity picker = pick(main, "相册", galleryFile("photo.png", true));
        // The compressed copy is removed before the result is returned, so the app finds no file
        // to send.
        assertTrue(compressed(picker).delete());
        returnResult(main, picker);
        assertEquals("图片不存在，请重新选择", toast());

        // An emptied file still goes up; the server refuses it.
        picker = pick(main, "相册", galleryFile("photo.png", true));
        // Opening a FileOutputStream truncates the copy to zero bytes.
        new FileOutputStream(compressed(picker)).close();
        returnResult(main, picker);
        idleUntil(() -> "上传头像失败，请重试".equals(toast()));
        assertEquals("上传头像失败，请重试", toast());
        // After both refusals the member still has no avatar.
        assertEquals("", server.member("admin01").get("member_avatar").getAsString());
    }
}
