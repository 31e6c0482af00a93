/*
 * Turns live color levels into music: a Preview view with a DrawOnTop overlay fills the screen, a
 * looping backing track plays through MediaPlayer, and a Timer calls TimerMethod every 50 ms to
 * trigger SoundManager samples. Color values arrive through the static setValues, which also
 * raises the running maximum maxBright. TimerMethod splits the range 0..maxBright into bands and
 * plays the sample tied to the band each channel falls in. Red and blue are checked every 5 ticks
 * and green every 20; green and blue retrigger only when their value leaves the band of the last
 * one played. SoundManager must be loaded and mp created before the timer starts, an order that
 * onCreate and onResume both keep.
 */
package com.cyvalin.cameramusic;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.application.cameramusic.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class CameraMusic extends Activity {
    private DrawOnTop mDrawOnTop;
    private Preview mPreview;
    /**
     * Static so stopMp can reach it without an instance; TimerMethod starts it on the first tick
     * and again on any tick that finds it not playing.
     */
    static MediaPlayer mp;
    /**
     * Static so cancelTimer can reach it; onCreate and onResume each assign a new Timer, because a
     * cancelled Timer cannot be scheduled again.
     */
    private static Timer myTimer;
    static Window myWind;
    /**
     * Latest channel levels written by setValues and read by TimerMethod on the Timer's background
     * thread.
     */
    static int red;
    static int blue;
    static int green;
    static int light;
    double mR;
    /**
     * mG and mB hold the last green and blue values that triggered a sample, so TimerMethod can
     * skip the band already played; mB starts at 50, so the blue band containing 50 cannot fire
     * until another blue band has.
     */
    double mG;
    double mB = 50.0d;
    double mL = 50.0d;
    float lastRed = 1.0f;
    int lastGreen = 3;
    int lastBlue = 4;
    int lastLight = 5;
    static int redCounti = 0;
    static int greenCounti = 0;
    static int blueCounti = 0;
    static int lightCounti = 0;
    /**
     * Tick counter for the beat gate; starting above 240 makes the first tick reset it, after
     * which it runs from 1 to 241 and wraps.
     */
    static int beatti = 2000;
    /**
     * Running maximum of red, green and blue across all setValues calls; it never decreases, and
     * while it is 0 every band is empty so nothing plays.
     */
    static float maxBright = 0.0f;
    float basso = 0.0f;
    /**
     * Set to 1 by the first red trigger and back to 1 by each later one, so every red trigger
     * after the first stops that band's previous stream before playing.
     */
    int eo = 0;
    private AdView adView;
    private boolean paused = false;

    /**
     * Purge then cancel stops the 50 ms ticks, and onResume builds a new Timer because a cancelled
     * one cannot be rescheduled. Call this before stopMp, since a tick on a released player throws
     * IllegalStateException from isPlaying.
     */
    public static void cancelTimer() {
        myTimer.purge();
        myTimer.cancel();
    }

    /**
     * Releases the backing track and lets the screen sleep again through the window saved in
     * myWind; a released player cannot be restarted, so onResume creates a new one.
     */
    public static void stopMp() {
        mp.release();
        myWind.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must come before setContentView, or the framework throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mDrawOnTop = new DrawOnTop(this);
        // Preview receives the overlay, so both are created together; the overlay is then stacked
        // on top of the Preview with addContentView.
        this.mPreview = new Preview(this, this.mDrawOnTop);
        setContentView(this.mPreview);
        addContentView(this.mDrawOnTop, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        myWind = getWindow();
        // Sounds must be loaded and mp created before the timer starts, because the first
        // TimerMethod call uses both.
        SoundManager.getInstance();
        SoundManager.initSounds(this);
        SoundManager.loadSounds();
        mp = MediaPlayer.create(this, R.raw.funkycomp);
        mp.setLooping(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        myTimer = new Timer();
        // Fixed-rate ticks every 50 ms after a 50 ms delay, run on the Timer's own thread; 5 ticks
        // give the 250 ms red and blue beat, and 20 ticks give the 1 s green beat.
        myTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                CameraMusic.this.TimerMethod();
            }
        }, 50L, 50L);
        this.adView = new AdView(this);
        this.adView.setAdUnitId("YOUR_AD_UNIT_ID");
        this.adView.setAdSize(AdSize.BANNER);
        LinearLayout layout = findViewById(R.id.mainLayout);
        // The banner is added as another layer on top of the Preview.
        addContentView(this.adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the ad is paused and the flag set; onResume reads the flag to rebuild views,
        // sounds, player and timer.
        this.adView.pause();
        this.paused = true;
    }

    @Override
    public void onResume() {
        // Skipped on the first resume after onCreate, which has already built everything; after a
        // pause the whole setup is repeated, and the old banner is destroyed before its
        // replacement is made.
        if (this.paused) {
            this.mDrawOnTop = new DrawOnTop(this);
            this.mPreview = new Preview(this, this.mDrawOnTop);
            setContentView(this.mPreview);
            addContentView(this.mDrawOnTop, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            myWind = getWindow();
            SoundManager.getInstance();
            SoundManager.initSounds(this);
            SoundManager.loadSounds();
            mp = MediaPlayer.create(this, R.raw.funkycomp);
            mp.setLooping(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            myTimer = new Timer();
            myTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    CameraMusic.this.TimerMethod();
                }
            }, 50L, 50L);
            this.adView.destroy();
            this.adView = new AdView(this);
            this.adView.setAdUnitId("YOUR_AD_UNIT_ID");
            this.adView.setAdSize(AdSize.BANNER);
            LinearLayout layout = findViewById(R.id.mainLayout);
            addContentView(this.adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            AdRequest adRequest = new AdRequest.Builder().build();
            this.adView.loadAd(adRequest);
            this.paused = false;
        }
        // Runs after any rebuild, so adView.resume acts on the current banner.
        super.onResume();
        this.adView.resume();
    }

    @Override
    public void onDestroy() {
        this.adView.destroy();
        super.onDestroy();
    }

    /**
     * Stores the four levels and raises maxBright to the largest of red, green and blue, leaving
     * light out of it; for example, calls with red 120 and then red 90 leave maxBright at 120.
     */
    public static void setValues(int redi, int greeni, int bluei, int lighti) {
        red = redi;
        green = greeni;
        blue = bluei;
        light = lighti;
        int brighti = Math.max(red, Math.max(green, blue));
        if (brighti > maxBright) {
            maxBright = brighti;
        }
    }

    /**
     * On each tick, keeps the backing track playing and advances beatti. On gated ticks it maps
     * red to indexes 1 to 3, green to 4 to 6 and blue to 7 to 12, choosing the index by the band
     * of maxBright each value falls in.
     */
    public void TimerMethod() {
        if (!mp.isPlaying()) {
            mp.start();
        }
        // The check runs before the increment, so the counter goes 240, 241, 1; the wrap stretches
        // the gap between the multiples 240 and 5 to six ticks.
        if (beatti > 240) {
            beatti = 0;
        }
        beatti++;
        // Brightness range split into three bands; the beat counter gates how often each voice may trigger
        float brighti = maxBright / 3.0f;
        if (beatti % 5 == 0) {
            for (int i = 0; i < 3; i++) {
                // Band tests are strict. With maxBright 240 the bands are (0,80), (80,160) and
                // (160,240), so red 100 plays index 2, while red of exactly 0, 80 or 240 matches
                // none. The bands do not overlap, so at most one red sample plays per gated tick.
                if (red > i * brighti && red < (i * brighti) + brighti) {
                    switch (i) {
                        case 0: {
                            this.mR = Math.round(red);
                            float soundi = 1.0f;
                            // Stops only this band's index, so a stream from another red band
                            // keeps ringing.
                            if (this.eo == 1) {
                                SoundManager.stopSound(1);
                                this.eo = 0;
                            }
                            SoundManager.playSound(1, soundi, 0);
                            this.eo++;
                            break;
                        }
                        case 1: {
                            this.mR = Math.round(red);
                            float soundi = 1.0f;
                            if (this.eo == 1) {
                                SoundManager.stopSound(2);
                                this.eo = 0;
                            }
                            SoundManager.playSound(2, soundi, 0);
                            this.eo++;
                            break;
                        }
                        default: {
                            this.mR = Math.round(red);
                            float soundi = 1.0f;
                            if (this.eo == 1) {
                                SoundManager.stopSound(3);
                                this.eo = 0;
                            }
                            SoundManager.playSound(3, soundi, 0);
                            this.eo++;
                            break;
                        }
                    }
                }
            }
        }
        if (beatti % 20 == 0) {
            for (int i2 = 0; i2 < 3; i2++) {
                // The last condition requires mG to lie outside the band, so a green value that
                // stays in one band plays once until another band fires. mG starts at 0, which
                // counts as inside band 0, so band 0 can play only after band 1 or band 2 has.
                if (green > i2 * brighti && green < (i2 * brighti) + brighti
                        && (this.mG < i2 * brighti || this.mG > (i2 * brighti) + brighti)) {
                    switch (i2) {
                        case 0: {
                            this.mG = Math.round(green);
                            float soundi3 = 1.0f;
                            // Cuts the previous stream of this chord before replaying it.
                            SoundManager.stopSound(4);
                            SoundManager.playSound(4, soundi3, 0);
                            break;
                        }
                        case 1: {
                            this.mG = Math.round(green);
                            float soundi3 = 1.0f;
                            SoundManager.stopSound(5);
                            SoundManager.playSound(5, soundi3, 0);
                            break;
                        }
                        case 2: {
                            this.mG = Math.round(green);
                            // A rate near SoundPool's maximum of 2.0, so this chord plays at about
                            // double speed and a higher pitch.
                            float soundi3 = 1.9999995f;
                            SoundManager.stopSound(6);
                            SoundManager.playSound(6, soundi3, 0);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
        // Blue uses six narrower bands
        brighti /= 2.0f;
        if (beatti % 5 == 0) {
            for (int i3 = 0; i3 < 6; i3++) {
                if (blue > i3 * brighti && blue < (i3 * brighti) + brighti
                        && (this.mB < i3 * brighti || this.mB > (i3 * brighti) + brighti)) {
                    switch (i3) {
                        case 0: {
                            this.mB = Math.round(blue);
                            float soundi4 = 1.0f;
                            SoundManager.stopSound(7);
                            SoundManager.playSound(7, soundi4, 0);
                            break;
                        }
                        case 1: {
                            this.mB = Math.round(blue);
                            float soundi4 = 1.0f;
                            SoundManager.stopSound(8);
                            SoundManager.playSound(8, soundi4, 0);
                            break;
                        }
                        case 2: {
                            this.mB = Math.round(blue);
                            float soundi4 = 1.0f;
                            SoundManager.stopSound(9);
                            SoundManager.playSound(9, soundi4, 0);
                            break;
                        }
                        case 3: {
                            this.mB = Math.round(blue);
                            float soundi4 = 1.0f;
                            SoundManager.stopSound(10);
                            SoundManager.playSound(10, soundi4, 0);
                            break;
                        }
                        case 4: {
                            this.mB = Math.round(blue);
                            float soundi4 = 1.0f;
                            SoundManager.stopSound(11);
                            SoundManager.playSound(11, soundi4, 0);
                            break;
                        }
                        case 5: {
                            this.mB = Math.round(blue);
                            float soundi4 = 1.0f;
                            SoundManager.stopSound(12);
                            SoundManager.playSound(12, soundi4, 0);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }
}
