package com.galrolio.fightsong.jmu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.AdServer;

/**
 * The start: runs the app in Robolectric as a device would, with the ad stand-in from stubs/ up,
 * and prints the app's log. Left out of the plain test run; run it with mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void run() throws Exception {
		// The app's log goes to standard output.
		ShadowLog.stream = System.out;
		// The host's part: the media that MediaPlayer can play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		AdServer ads = new AdServer(8089, Paths.get("stubs/ads/ads.txt"));
		// The finally frees port 8089 even when the app fails.
		try {
			ActivityController<FightSong> app = Robolectric.buildActivity(FightSong.class).setup();
			// 50 steps of 100 ms give the app five seconds, each step running what was posted to
			// the main thread.
			for (int i = 0; i < 50; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			app.pause().stop().destroy();
		} finally {
			ads.stop();
		}
	}
}
