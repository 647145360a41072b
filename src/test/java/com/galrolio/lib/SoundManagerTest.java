package com.galrolio.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;

import com.galrolio.fightsong.jmu.R;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
	@Test
	public void playsTheAddedSoundOnceAndLooped() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The README's example.
		SoundManager sounds = new SoundManager();
		sounds.initSounds(context);
		sounds.addSound(1, R.raw.fightsong);
		sounds.playSound(1);
		sounds.playLoopedSound(1);
		sounds.stopSound(1);

		Field pool = SoundManager.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		List<ShadowSoundPool.Playback> played =
				shadowOf((SoundPool) pool.get(sounds)).getResourcePlaybacks(R.raw.fightsong);
		assertEquals(2, played.size());
		assertEquals(0, played.get(0).loop);
		assertEquals(-1, played.get(1).loop);
	}
}
