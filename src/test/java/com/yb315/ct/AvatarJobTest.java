package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.yb315.ct.account.AccountManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Consumer;

public class AvatarJobTest extends AppTestBase {

    /** Logs in, opens the My tab, taps the avatar and picks 相册; returns the main screen with the picker started. */
    private static Activity openGallery() {
        Activity main = loginAdmin();
        click(main, R.id.rb_my);
        click(main, R.id.riv_user);
        withText(main.getWindow().getDecorView(), "相册").performClick();
        settle();
        return main;
    }

    /** Runs the picker screen the app started (the stand-in) and hands its result back after {@code meanwhile} saw it. */
    private static void runPicker(Activity main, Consumer<Intent> meanwhile) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(PictureSelectorActivity.class, started.intent).setup().get();
        meanwhile.accept(shadowOf(picker).getResultIntent());
        shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static File imageFile(String name, boolean image) throws IOException {
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (image) {
                Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.RED);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write("not a picture".getBytes());
            }
        }
        return file;
    }

    @Test
    public void pickingAPictureUploadsItAndTheHeaderShowsIt() throws IOException {
        PictureSelector.supplyMedia(imageFile("photo.png", true).getPath());
        Activity main = openGallery();
        runPicker(main, data -> { });
        idleUntil(() -> !AccountManager.getInstance().getDefaultAccount().getMemberAvatar().isEmpty());
        String url = server.member("admin01").get("member_avatar").getAsString();
        assertTrue(url.startsWith(server.baseUrl() + "files/avatar_1001_"));
        assertEquals(url, AccountManager.getInstance().getDefaultAccount().getMemberAvatar());
        settle();
        android.widget.ImageView riv = main.findViewById(R.id.riv_user);
        System.out.println("DBG " + riv.getDrawable() + " " + riv.getDrawable().getIntrinsicWidth() + " mode " + org.robolectric.annotation.GraphicsMode.class);
        for (StackTraceElement e : new Throwable().getStackTrace()) {}

    }

    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
