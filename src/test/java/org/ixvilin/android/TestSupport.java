/*
 * The looper helper moves Robolectric's paused main looper forward while real time passes, and the
 * image helper renders an already laid-out view into a bitmap and writes it to a file.
 */
package org.ixvilin.android;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

/** Test helpers: idling the main looper while background HTTP runs, and saving a view as a PNG. */
final class TestSupport {

    /**
     * Resource qualifiers for a 960x540 dp landscape screen; at mdpi one dp is one pixel.
     */
    static final String SCREEN = "w960dp-h540dp-land-mdpi";

    /**
     * Each 50 ms round advances the looper clock and also sleeps, so background threads can post
     * results; idle(200) runs four rounds, and under 50 ms only the final idle runs.
     */
    static void idle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Runs whatever the last round posted.
        shadowOf(getMainLooper()).idle();
    }

    static void png(View view, String path) throws Exception {
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
