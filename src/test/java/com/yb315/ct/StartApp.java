/*
 * Renders the first screen of the app into target/start.png and prints where the server
 * replacement and the image are.
 */
package com.yb315.ct;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start, not a test (surefire's default pattern leaves it out): starts the server
 * replacement on a loopback port, points the app at it, starts the app as Android would from its
 * manifest (base.App, then the launcher activity) and writes what the screen shows to a PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws IOException, ClassNotFoundException {
        // The intent comes from the manifest, so the activity started is whichever one it declares
        // as launcher.
        Intent launchIntent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = launch(Class.forName(launchIntent.getComponent().getClassName())
                .asSubclass(Activity.class), launchIntent);
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out: a width or height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the file lands in target under the
        // directory the run starts from.
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("server replacement at " + server.baseUrl());
        System.out.println("screen: " + png);
    }
}
