/*
 * Turns each NV21 camera frame into four means, red, green, blue and luma, each from 0 to 255, and
 * draws them as bars. setFrame converts every pixel to RGB with the full-range YCbCr formulas and
 * averages over all pixels. It stores the means in the four fields, hands them to
 * CameraMusic.setValues and calls invalidate, so onDraw later paints them over a dark strip at the
 * top.
 */
package com.cyvalin.cameramusic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class DrawOnTop extends View {
    /**
     * Bar colours in the order onDraw lists the values: red, green, blue, then white for light.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
    private final Paint mPaint = new Paint();
    int mRed;
    int mGreen;
    int mBlue;
    int mLight;

    public DrawOnTop(Context context) {
        super(context);
        this.mPaint.setTextSize(24.0f);
    }

    // An NV21 frame: the luma plane, then a V and a U byte for each 2x2 block of pixels
    public void setFrame(byte[] yuv, int width, int height) {
        int frameSize = width * height;
        long sumR = 0;
        long sumG = 0;
        long sumB = 0;
        long sumY = 0;
        for (int j = 0; j < height; j++) {
            // Chroma row shared by pixel rows j and j+1; i & ~1 takes the even column of the pair.
            // In a 4 by 4 frame, pixel (3, 3) reads V at 16 + 4 + 2 = 22 and U at 23.
            int uvp = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = yuv[j * width + i] & 0xff;
                int v = (yuv[uvp + (i & ~1)] & 0xff) - 128;
                int u = (yuv[uvp + (i & ~1) + 1] & 0xff) - 128;
                sumY += y;
                sumR += clamp(y + 1.402f * v);
                sumG += clamp(y - 0.344136f * u - 0.714136f * v);
                sumB += clamp(y + 1.772f * u);
            }
        }
        this.mRed = Math.round((float) sumR / frameSize);
        this.mGreen = Math.round((float) sumG / frameSize);
        this.mBlue = Math.round((float) sumB / frameSize);
        this.mLight = Math.round((float) sumY / frameSize);
        CameraMusic.setValues(this.mRed, this.mGreen, this.mBlue, this.mLight);
        invalidate();
    }

    /**
     * Rounds, then limits to 0..255: y 250 with v 20 gives 278.04, stored as 255.
     */
    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] values = {this.mRed, this.mGreen, this.mBlue, this.mLight};
        float scale = (getWidth() - 80) / 255.0f;
        this.mPaint.setColor(0xaa000000);
        canvas.drawRect(0, 0, getWidth(), 136, this.mPaint);
        for (int k = 0; k < values.length; k++) {
            float top = 8 + k * 32;
            this.mPaint.setColor(COLORS[k]);
            canvas.drawRect(8, top, 8 + values[k] * scale, top + 24, this.mPaint);
            this.mPaint.setColor(Color.WHITE);
            canvas.drawText(Integer.toString(values[k]), getWidth() - 64, top + 20, this.mPaint);
        }
    }
}
