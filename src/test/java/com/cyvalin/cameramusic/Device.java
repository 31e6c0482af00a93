/*
 * Each helper reaches into the app by its view order or by private and static fields, to get at
 * the camera, the preview and the sound pool. Tests call launch first, then surface(preview, true)
 * before frame or leave, since both use the camera that surfaceCreated opens. leave pauses and
 * destroys the surface before stopping and destroying the activity. frame encodes a picture as
 * NV21 and passes it to the camera shadow's preview callback, and played counts the shadow
 * SoundPool's playbacks for each raw resource.
 */
package com.cyvalin.cameramusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.media.SoundPool;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.application.cameramusic.R;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** Plays the device's part for the app on Robolectric: its window, camera surface, frames and sound. */
final class Device {

    private Device() {
    }

    /** Create, start and resume, with the raw sounds playable by Robolectric's MediaPlayer. */
    static ActivityController<CameraMusic> launch() {
        // Every source is reported as 1500 ms long and ready with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        return Robolectric.buildActivity(CameraMusic.class).setup();
    }

    static Preview preview(Activity activity) {
        return (Preview) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static Camera camera(Preview preview) {
        return ReflectionHelpers.getField(preview, "mCamera");
    }

    static SoundPool soundPool() {
        return ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool");
    }

    /** The preview surface is created (then changed) or destroyed, as the window does it. */
    static void surface(Preview preview, boolean created) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            if (created) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
        if (created) {
            // Created before changed: Preview starts the camera preview only in surfaceChanged.
            holder.emitSurfaceChanged(0, preview.getWidth(), preview.getHeight());
        }
    }

    /** The app leaves the screen and is destroyed. */
    static void leave(ActivityController<CameraMusic> app) {
        app.pause();
        surface(preview(app.get()), false);
        app.stop();
        app.destroy();
    }

    /** The picture, scaled to the camera's preview size, handed to the preview callback as an NV21 frame. */
    static void frame(Preview preview, BufferedImage image) {
        Camera camera = camera(preview);
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        // Luma plane of width*height bytes, then half as many for V/U pairs: a 4 by 2 frame takes
        // 8 + 4 = 12 bytes.
        byte[] yuv = new byte[width * height * 3 / 2];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // Nearest pixel of the picture: a 1 by 1 picture gives every pixel its one colour.
                int c = image.getRGB(i * image.getWidth() / width, j * image.getHeight() / height);
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // For 0xc87828, which is red 200, green 120, blue 40, luma is 59.8 + 70.44 + 4.56
                // = 134.8, stored as 135.
                yuv[j * width + i] = clamp(0.299 * r + 0.587 * g + 0.114 * b);
                // One V/U pair per 2 by 2 block, taken from its top-left pixel, with V first,
                // which is where DrawOnTop.setFrame reads it.
                if ((i & 1) == 0 && (j & 1) == 0) {
                    int uv = width * height + (j >> 1) * width + i;
                    yuv[uv] = clamp(0.5 * r - 0.418688 * g - 0.081312 * b + 128);
                    yuv[uv + 1] = clamp(-0.168736 * r - 0.331264 * g + 0.5 * b + 128);
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(yuv);
    }

    private static byte clamp(double value) {
        // Values above 127 become negative bytes; setFrame reads them back with & 0xff.
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }

    static BufferedImage solid(int rgb) {
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        return image;
    }

    /** The raw sounds that SoundPool has played, by resource name, with how often. */
    static Map<String, Integer> played(SoundPool pool) throws IllegalAccessException {
        Map<String, Integer> played = new TreeMap<>();
        // TreeMap keeps the names sorted, so toString gives the fixed order the tests compare
        // against.
        for (Field raw : R.raw.class.getFields()) {
            int count = playbacks(pool, raw.getInt(null));
            if (count > 0) {
                played.put(raw.getName(), count);
            }
        }
        return played;
    }

    private static int playbacks(SoundPool pool, int resId) {
        while (true) {
            try {
                return shadowOf(pool).getResourcePlaybacks(resId).size();
            } catch (ConcurrentModificationException e) {
                // the app's timer played a sample meanwhile: read again
            }
        }
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after about two seconds without failing, so callers assert the condition again.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
    }
}
