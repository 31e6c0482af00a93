/*
 * Owns the camera for as long as its surface exists and feeds every preview frame to the overlay.
 * surfaceCreated opens the camera, attaches it to the surface and hooks DrawOnTop.setFrame as the
 * frame callback. surfaceChanged starts the preview, and surfaceDestroyed unhooks, stops and
 * releases the camera before stopping the app's timer, player and sound pool.
 */
package com.cyvalin.cameramusic;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class Preview extends SurfaceView implements SurfaceHolder.Callback {
    private final DrawOnTop mDrawOnTop;
    private Camera mCamera;

    public Preview(Context context, DrawOnTop drawOnTop) {
        super(context);
        this.mDrawOnTop = drawOnTop;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.mCamera = Camera.open();
        try {
            this.mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Read once, so every frame is parsed with this width and height.
        final Camera.Size size = this.mCamera.getParameters().getPreviewSize();
        this.mCamera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                Preview.this.mDrawOnTop.setFrame(data, size.width, size.height);
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.mCamera.startPreview();
    }

    // The app leaves the screen: the timer goes first, so that no tick reaches a released player
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.mCamera.stopPreview();
        this.mCamera.setPreviewCallback(null);
        this.mCamera.release();
        // Until the next surfaceCreated, a surfaceChanged call would meet a null camera.
        this.mCamera = null;
        CameraMusic.cancelTimer();
        CameraMusic.stopMp();
        SoundManager.cleanup();
    }
}
