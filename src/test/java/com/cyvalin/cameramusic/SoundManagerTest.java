/*
 * Checks that once the pool is built and loaded, playSound with index 4 plays pianoch1 once, with
 * stopSound called first. The playback's volume is the music stream's volume as a fraction of its
 * maximum.
 */
package com.cyvalin.cameramusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.application.cameramusic.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

    @Test
    public void playSoundPlaysTheSampleOfItsIndexAtTheMusicVolume() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = context.getSystemService(AudioManager.class);
        // Volume 5 gives 5/15 = 0.333 for both channels if the stream's maximum is 15.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        SoundManager.initSounds(context);
        SoundManager.loadSounds();
        SoundPool pool = Device.soundPool();

        SoundManager.stopSound(4);
        SoundManager.playSound(4, 1.0f, 0);

        // Nothing but pianoch1 played, so index 4 maps to it alone.
        assertEquals("{pianoch1=1}", Device.played(pool).toString());
        List<ShadowSoundPool.Playback> played = shadowOf(pool).getResourcePlaybacks(R.raw.pianoch1);
        float volume = 5.0f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(volume, played.get(0).leftVolume, 1e-6f);
        assertEquals(volume, played.get(0).rightVolume, 1e-6f);
    }
}
