/*
 * Each name in -Dframes that reads as an image becomes one camera frame, and the app then has a
 * second to play. For each frame the run prints the means, maxBright and the samples played in
 * that second, and saves the window as target/screen-N.png. Native graphics mode makes the drawn
 * screen real pixels.
 */
package com.cyvalin.cameramusic;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app on Robolectric and shows it the pictures named in -Dframes, one after another,
 * as camera frames. Not a test: surefire's default pattern leaves it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunCameraMusic {

    @Test
    public void run() throws Exception {
        ActivityController<CameraMusic> app = Device.launch();
        Preview preview = Device.preview(app.get());
        Device.surface(preview, true);
        SoundPool pool = Device.soundPool();
        int shown = 0;
        // With no property, the split gives one empty name, which is reported as unreadable.
        for (String name : System.getProperty("frames", "").split(",")) {
            BufferedImage image = null;
            try {
                // Unknown formats give null and unreadable files an IOException; both end at the
                // null check below.
                image = name.isEmpty() ? null : ImageIO.read(new File(name));
            } catch (IOException e) {
                // named below
            }
            if (image == null) {
                System.out.println(name + ": can't be read, skipped");
                continue;
            }
            Map<String, Integer> before = Device.played(pool);
            Device.frame(preview, image);
            Thread.sleep(1000);
            System.out.println(name + ": red=" + CameraMusic.red + " green=" + CameraMusic.green
                    + " blue=" + CameraMusic.blue + " maxBright=" + CameraMusic.maxBright);
            Map<String, Integer> played = Device.played(pool);
            // Counts since the frame: bass2 at 3 before and 5 after gives 2, and a sample new to
            // the map counts from 0.
            played.replaceAll((sound, count) -> count - before.getOrDefault(sound, 0));
            played.values().removeIf(count -> count == 0);
            System.out.println("  played: " + played);
            // Files are numbered by pictures shown, so skipped names leave no gap.
            shown++;
            save(app.get().getWindow().getDecorView(), new File("target/screen-" + shown + ".png"));
        }
        Device.leave(app);
    }

    private static void save(View screen, File file) throws IOException {
        // Runs pending main-thread work, such as the redraw that invalidate asked for, before
        // drawing.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screen: " + file);
    }
}
