package com.dalneren.apps.flashtotorch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test (README): launches the app in Robolectric the way Android does, through
 * the manifest's Application class and launcher activity, follows the screens it starts and writes
 * a PNG of the screen that is left showing. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Robolectric starts no service on bindService; the host hands the real one over.
        Harness.torchService();
        // Android launches the app through the launcher intent, and this takes the same one.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // The loop ends when a screen stays open or starts nothing further. An implicit intent,
        // such as a permission request, has no component and also ends it.
        while (intent != null && intent.getComponent() != null) {
            // setup() runs create, start, postCreate, resume and visible in turn, as a real launch
            // does.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Robolectric's main looper runs posted work only when idled, so finishing and onward
            // starts show up only after this.
            shadowOf(Looper.getMainLooper()).idle();
            // a finished screen hands on to the screen it started (permission requests aside)
            intent = activity.isFinishing() ? Harness.startedScreen() : null;
        }
        View screen = activity.getWindow().getDecorView();
        int width = 1080, height = 1920;
        // The window is measured and laid out at exactly 1080x1920, so the drawn PNG always has
        // that size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        // At 4 bytes a pixel, 1080 x 1920 x 4 = 8,294,400 bytes, about 7.9 MiB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the project base
        // directory.
        File file = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, and the quality value is ignored for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " screen written to " + file);
    }
}
