/*
 * Robolectric tests of the activity's life cycle, each driven through Device. The first checks the
 * window, the order of views and the looping background track. The second leaves the screen,
 * checks that the camera, timer, player, keep-screen-on flag and sound pool are all let go, then
 * resumes and checks that they come back new. Both create the surface before Device.leave, so that
 * surfaceDestroyed has a camera to release.
 */
package com.cyvalin.cameramusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.AudioPlaybackConfiguration;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.application.cameramusic.R;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraMusicTest {

    @Test
    public void launchShowsTheCameraAndLoopsTheBackgroundTrack() throws Exception {
        ActivityController<CameraMusic> app = Device.launch();
        CameraMusic activity = app.get();
        Window window = activity.getWindow();
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Masking by both flags checks that each one is set, whatever other flags the window has.
        assertEquals(flags, window.getAttributes().flags & flags);
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Device.preview relies on the preview staying at index 0.
        assertTrue(content.getChildAt(0) instanceof Preview);
        assertTrue(content.getChildAt(1) instanceof DrawOnTop);
        assertTrue(content.getChildAt(2) instanceof AdView);
        assertEquals(R.raw.funkycomp, shadowOf(CameraMusic.mp).getSourceResId());
        assertTrue(CameraMusic.mp.isLooping());
        // Polls up to 100 times at 20 ms intervals, since playing may begin after setup returns.
        Device.waitUntil(() -> CameraMusic.mp.isPlaying());
        assertTrue(CameraMusic.mp.isPlaying());

        Device.surface(Device.preview(activity), true);
        Device.leave(app);
    }

    @Test
    public void leavingStopsEverythingAndResumeRebuildsIt() throws Exception {
        ActivityController<CameraMusic> app = Device.launch();
        CameraMusic activity = app.get();
        Preview first = Device.preview(activity);
        Device.surface(first, true);
        Camera camera = Device.camera(first);
        MediaPlayer music = CameraMusic.mp;
        // References are kept before pausing, so the old objects can still be inspected once the
        // app has let them go.
        Timer timer = ReflectionHelpers.getStaticField(CameraMusic.class, "myTimer");
        SoundPool pool = Device.soundPool();

        app.pause();
        Device.surface(first, false);
        assertTrue(shadowOf(camera).isReleased());
        // A cancelled java.util.Timer rejects any new schedule with IllegalStateException, which
        // is how the test sees from outside that the timer was cancelled.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1L));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertNull(Device.soundPool());
        // The pool's player state, read by reflection, shows that release was called on it.
        assertEquals(AudioPlaybackConfiguration.PLAYER_STATE_RELEASED, (int) ReflectionHelpers.getField(pool, "mState"));

        app.resume();
        Preview second = Device.preview(activity);
        // Resuming puts a new Preview in place, so its surface must be created before it has a
        // camera.
        assertNotSame(first, second);
        Device.surface(second, true);
        assertNotSame(music, CameraMusic.mp);
        Device.waitUntil(() -> CameraMusic.mp.isPlaying());
        assertTrue(CameraMusic.mp.isPlaying());
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Device.leave(app);
    }
}
