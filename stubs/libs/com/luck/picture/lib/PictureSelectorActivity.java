// Stand-in for PictureSelector 2.x's picker screen (library not served here). The gallery and the
// camera are devices: this screen hands back the picture a run or a test gave to
// PictureSelector.supplyMedia(path), shown through the pick's ImageEngine. With compress on it
// writes the picture, centre-cropped to the aspect ratio when crop is on and scaled down to the
// max compress size, as a JPEG in the cache folder and returns that file as the compressed path;
// a picture that cannot be decoded comes back uncompressed. With nothing supplied the result is
// RESULT_CANCELED.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PictureSelectorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PictureSelectionModel model = PictureSelector.running;
        if (model != null && model.themeStyleId != 0) {
            setTheme(model.themeStyleId);
        }
        super.onCreate(savedInstanceState);
        String path = PictureSelector.suppliedMedia;
        if (model == null || path == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (model.requestedOrientation != -1) {
            setRequestedOrientation(model.requestedOrientation);
        }
        // The result comes back at once with the supplied picture, unlike PictureSelector's
        // picker, which shows the gallery or camera and waits for the user to choose.
        ImageView imageView = new ImageView(this);
        setContentView(imageView);
        if (model.imageEngine != null) {
            model.imageEngine.loadImage(this, path, imageView);
        }
        String compressPath = model.compress ? compress(model, path) : null;
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(new LocalMedia(compressPath));
        Intent data = new Intent();
        data.putExtra(PictureSelector.EXTRA_RESULT_MEDIA, result);
        setResult(RESULT_OK, data);
        finish();
    }

    private String compress(PictureSelectionModel model, String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        if (model.enableCrop && model.aspectRatioX > 0 && model.aspectRatioY > 0) {
            int width = bitmap.getWidth();
            int height = Math.max(1, width * model.aspectRatioY / model.aspectRatioX);
            if (height > bitmap.getHeight()) {
                height = bitmap.getHeight();
                width = Math.max(1, height * model.aspectRatioX / model.aspectRatioY);
            }
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        }
        float scale = 1f;
        if (model.maxCompressWidth > 0 && bitmap.getWidth() > model.maxCompressWidth) {
            scale = Math.min(scale, (float) model.maxCompressWidth / bitmap.getWidth());
        }
        if (model.maxCompressHeight > 0 && bitmap.getHeight() > model.maxCompressHeight) {
            scale = Math.min(scale, (float) model.maxCompressHeight / bitmap.getHeight());
        }
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        File file = new File(getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
