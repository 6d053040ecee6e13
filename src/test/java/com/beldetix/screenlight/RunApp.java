/*
 * Runs the whole app under Robolectric with native graphics as a plain test, lets its frames run
 * for three seconds, then draws the window into target/screen.png and prints the path and size.
 */
package com.beldetix.screenlight;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app under Robolectric, its host here: mvn test -Dtest=RunApp */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Started MainActivity; running frames for 3 seconds");
        long end = System.currentTimeMillis() + 3000;
        // Idling the main looper about every 16 ms, close to one frame, applies the UI updates the
        // frame thread posts.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(16);
        }
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the picture covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Only NATIVE graphics mode gives real pixels here; drawing into the canvas paints every
        // view of the window.
        decor.draw(new Canvas(bitmap));
        // An absolute path is printed so the file can be found whichever directory the test ran
        // from.
        File file = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drew the window (" + decor.getWidth() + "x" + decor.getHeight() + ") into " + file);
    }
}
