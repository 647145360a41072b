/*
 * Runs the SoundManager call sequence from the README against a custom SoundPool shadow that
 * numbers streams and records stop calls. The test reaches the manager's private pool by
 * reflection to read what was played. It checks that the sound added under key 1 plays once
 * unlooped and once looped, and that stopSound stops only the looped stream.
 */
package com.galrolio.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;

import com.galrolio.fightsong.jmu.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundManagerTest.ShadowStreams.class)
public class SoundManagerTest {
	/** Gives each play its own stream id and keeps the ids that stop is given. */
	@Implements(SoundPool.class)
	public static class ShadowStreams extends ShadowSoundPool {
		/**
		 * Stream ids are 100 plus the number of earlier plays: the first play gets 100, the second
		 * 101.
		 */
		final List<Integer> started = new ArrayList<Integer>();
		final List<Integer> stopped = new ArrayList<Integer>();

		@Override
		protected int _play(int soundID, float left, float right, int priority, int loop, float rate) {
			// The super call keeps ShadowSoundPool's playback record, which getResourcePlaybacks
			// reads.
			super._play(soundID, left, right, priority, loop, rate);
			started.add(100 + started.size());
			return started.get(started.size() - 1);
		}

		/**
		 * Replaces SoundPool.stop entirely and only records the id.
		 */
		@Implementation
		protected void stop(int streamID) {
			stopped.add(streamID);
		}
	}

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

		// Reflection is needed because the pool is held in a private field named mSoundPool.
		Field pool = SoundManager.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		ShadowStreams streams = (ShadowStreams) shadowOf((SoundPool) pool.get(sounds));
		List<ShadowSoundPool.Playback> played = streams.getResourcePlaybacks(R.raw.fightsong);
		assertEquals(2, played.size());
		// A loop value of 0 plays once and -1 loops forever, so the two playbacks must arrive in
		// this order.
		assertEquals(0, played.get(0).loop);
		assertEquals(-1, played.get(1).loop);
		// Only stream 101, the looped one, was stopped, and only once.
		assertEquals(Arrays.asList(streams.started.get(1)), streams.stopped);
	}
}
