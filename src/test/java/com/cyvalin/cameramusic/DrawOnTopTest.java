/*
 * Tests that a solid frame's means reach CameraMusic and the overlay, and that calls to
 * CameraMusic.TimerMethod play the samples picked for given colours. The tick tests create the
 * surface, cancel the app's timer and reset beatti, so that only their own ticks play. They read
 * what played through Device.played.
 */
package com.cyvalin.cameramusic;

import static org.junit.Assert.assertEquals;

import android.media.SoundPool;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DrawOnTopTest {

    @Test
    public void aFrameOfOneColourGivesItsMeanColoursAndLight() {
        ActivityController<CameraMusic> app = Device.launch();
        Preview preview = Device.preview(app.get());
        Device.surface(preview, true);

        Device.frame(preview, Device.solid(0xc87828));

        // 0xc87828 is red 200, green 120, blue 40; the tolerance covers rounding through YUV and
        // back.
        assertEquals(200, CameraMusic.red, 2);
        assertEquals(120, CameraMusic.green, 2);
        assertEquals(40, CameraMusic.blue, 2);
        DrawOnTop overlay = (DrawOnTop) ((ViewGroup) app.get().findViewById(android.R.id.content)).getChildAt(1);
        // 135 is the luma that Device.frame writes for this colour.
        assertEquals(135, overlay.mLight, 1);
        Device.leave(app);
    }

    @Test
    public void ticksPlayTheSamplesThatTheBandsPick() throws Exception {
        CameraMusic.maxBright = 0.0f;
        ActivityController<CameraMusic> app = Device.launch();
        CameraMusic activity = app.get();
        Preview preview = Device.preview(activity);
        Device.surface(preview, true);
        CameraMusic.cancelTimer();
        CameraMusic.beatti = 0;
        SoundPool pool = Device.soundPool();

        Device.frame(preview, Device.solid(0xfa0000));
        Device.frame(preview, Device.solid(0x78dc14));
        tick(activity, 4);
        // Counts add up from the pool's start: bass2 stands at 1 after 5 ticks, 4 after 20 and 5
        // after 25.
        assertEquals("{}", Device.played(pool).toString());
        tick(activity, 1);
        assertEquals("{bass2=1, pianon1=1}", Device.played(pool).toString());
        tick(activity, 15);
        assertEquals("{bass2=4, pianoch3=1, pianon1=1}", Device.played(pool).toString());

        Device.frame(preview, Device.solid(0x78dc64));
        tick(activity, 5);
        assertEquals("{bass2=5, pianoch3=1, pianon1=1, pianon3=1}", Device.played(pool).toString());
        Device.leave(app);
    }

    @Test
    public void greenAndBlueAboveEveryRedSeenStillPlay() throws Exception {
        CameraMusic.maxBright = 0.0f;
        ActivityController<CameraMusic> app = Device.launch();
        Preview preview = Device.preview(app.get());
        Device.surface(preview, true);
        CameraMusic.cancelTimer();
        CameraMusic.beatti = 0;

        Device.frame(preview, Device.solid(0x2864f0));
        Device.frame(preview, Device.solid(0x286496));
        // 20 ticks is the span that gave bass2 four plays in the other tick test.
        tick(app.get(), 20);
        assertEquals("{bass1=4, pianoch2=1, pianon4=1}", Device.played(Device.soundPool()).toString());
        Device.leave(app);
    }

    /**
     * Runs each tick on the test thread, so with the timer cancelled the counts follow from these
     * calls alone.
     */
    private static void tick(CameraMusic activity, int ticks) {
        for (int i = 0; i < ticks; i++) {
            activity.TimerMethod();
        }
    }
}
