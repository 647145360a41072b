/*
 * Robolectric tests that drive the FightSong activity through its lifecycle while an AdServer on
 * port 8089 serves ads from stubs/ads/ads.txt. launch gives each test a new server and a set-up
 * activity, and leave tears both down. The helpers read private fields by reflection, click the
 * banner and return whatever activity the click started. Work the app posts to the main looper
 * only runs when a test idles that looper by hand.
 */
package com.galrolio.fightsong.jmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageButton;

import com.galrolio.lib.AccelerometerManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import stubs.AdServer;

/**
 * Native graphics mode gives the decoded ad bitmaps real pixels, which bannerColour reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FightSongTest {
	/**
	 * Static, so the slow warm-up launch runs only once rather than before every test.
	 */
	private static boolean warm = false;
	private AdServer ads;
	private ActivityController<FightSong> app;

	@Before
	public void launch() throws Exception {
		// Reports every media source as 2000 ms long with no preparation delay, so the activity's
		// player can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		if (!warm) {
			// The first launch loads the classes, which takes longer than an ad's display time.
			Robolectric.buildActivity(FightSong.class).setup().pause().stop().destroy();
			warm = true;
		}
		// Started before the activity, since the tests expect an ad to be on the banner right
		// after launch.
		ads = new AdServer(8089, Paths.get("stubs/ads/ads.txt"));
		app = Robolectric.buildActivity(FightSong.class).setup();
		// Runs the posted work so the first ad is showing before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void leave() {
		app.pause().stop().destroy();
		ads.stop();
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the object's own class, not its superclasses.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private ImageButton banner() {
		return (ImageButton) app.get().findViewById(R.id.AdBannerBtn);
	}

	/** The red of the first ad or the blue of the second, as the banner shows it. */
	private int bannerColour() {
		// Reads the top-left pixel; the cast fails if the banner still shows a non-bitmap
		// placeholder.
		return ((BitmapDrawable) banner().getDrawable()).getBitmap().getPixel(0, 0);
	}

	private Intent tapBanner() {
		banner().performClick();
		// Null when the click started nothing.
		return shadowOf(app.get()).getNextStartedActivity();
	}

	@Test
	public void launchShowsTheMainScreen() {
		FightSong activity = app.get();
		assertTrue(activity.findViewById(R.id.maingraphic).isShown());
		assertTrue(activity.findViewById(R.id.taptoplay).isShown());
		assertTrue(activity.findViewById(R.id.infobtn).isShown());
		assertTrue(banner().isShown());
	}

	@Test
	public void tapsToggleTheSongAndPauseResumesOnlyWhatWasPlaying() throws Exception {
		MediaPlayer player = (MediaPlayer) field(app.get(), "mplayer");
		app.get().findViewById(R.id.taptoplay).performClick();
		assertTrue(player.isPlaying());
		app.pause();
		assertFalse(player.isPlaying());
		app.resume();
		assertTrue(player.isPlaying());
		app.get().findViewById(R.id.maingraphic).performClick();
		assertFalse(player.isPlaying());
		app.pause().resume();
		assertFalse(player.isPlaying());
		app.get().findViewById(R.id.maingraphic).performClick();
		assertTrue(player.isPlaying());
	}

	@Test
	public void infoLinksOpenTheCarrierAndStudioSites() {
		app.get().findViewById(R.id.infobtn).performClick();
		Intent next = shadowOf(app.get()).getNextStartedActivity();
		assertEquals(Info.class.getName(), next.getComponent().getClassName());
		Info info = Robolectric.buildActivity(Info.class, next).setup().get();
		// Parallel arrays: the link at index i must open the site at index i.
		int[] links = { R.id.btn_galrolio, R.id.aboutdetailsattribution, R.id.btnwta };
		String[] sites = { "http://www.carrier.example/", "http://www.carrier.example/",
				"http://www.studio.example/" };
		for (int i = 0; i < links.length; i++) {
			info.findViewById(links[i]).performClick();
			Intent opened = shadowOf(info).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(sites[i], opened.getDataString());
		}
	}

	/** Waits up to five seconds for the banner to change, running what the ad task posts. */
	private void waitForAnotherAd(Drawable shown) throws InterruptedException {
		// At most 50 waits of 100 ms, ending early once the banner holds a different drawable
		// object; a timeout is caught by the caller's next assertion.
		for (int i = 0; i < 50 && banner().getDrawable() == shown; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void bannerRotatesTheAdsAndATapOpensTheShownOne() throws Exception {
		// ARGB values: the first ad in the list is red and the second blue.
		assertEquals(0xFFC02020, bannerColour());
		assertEquals("http://ads.example/red", tapBanner().getDataString());
		waitForAnotherAd(banner().getDrawable());
		assertEquals(0xFF2040C0, bannerColour());
		Intent opened = tapBanner();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://ads.example/blue", opened.getDataString());
	}

	@Test
	public void withNoAdTheBannerKeepsItsPlaceholderAndATapOpensNothing() throws Exception {
		// Tears down the default activity and server first, so port 8089 is free for a server
		// whose list is empty.
		leave();
		File empty = File.createTempFile("ads", ".txt");
		empty.deleteOnExit();
		ads = new AdServer(8089, empty.toPath());
		app = Robolectric.buildActivity(FightSong.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(banner().getDrawable() instanceof BitmapDrawable);
		assertNull(tapBanner());
	}

	@Test
	public void pauseStopsTheRotationAndResumeStartsIt() throws Exception {
		app.pause();
		int served = ads.served.get();
		// With the activity paused, 2.5 s pass without a single ad being requested.
		Thread.sleep(2500);
		assertEquals(served, ads.served.get());
		app.resume();
		// Asserted right after resume with no waiting, so resume must already have fetched one ad.
		assertEquals(served + 1, ads.served.get());
	}

	@Test
	public void recreateHandsTheSameTaskToTheNewActivityAndReleasesTheOldPlayer() throws Exception {
		Object task = field(app.get(), "task");
		MediaPlayer player = (MediaPlayer) field(app.get(), "mplayer");
		// Destroys the activity and builds a new one; the old player reaching END shows it was
		// released.
		app.recreate();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertSame(task, field(app.get(), "task"));
		// The same task must now point at the new activity instance.
		assertSame(app.get(), ((FightSong.AdRotationTask) task).activity);
	}

	@Test
	public void listensToTheAccelerometerOnlyWhileInFrontOnADeviceThatHasOne() {
		// No accelerometer exists by default in Robolectric, so launch must not have started
		// listening.
		assertFalse(AccelerometerManager.isListening());
		SensorManager sensors = (SensorManager) app.get().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// The pause-resume makes the activity check for the sensor again, now that one is added.
		app.pause().resume();
		assertTrue(AccelerometerManager.isListening());
		assertEquals(1, shadowOf(sensors).getListeners().size());
		app.pause();
		assertFalse(AccelerometerManager.isListening());
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
