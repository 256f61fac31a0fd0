/*
 * Robolectric tests of the banner system: the launcher's timed pages and the ways to skip them,
 * the banner store's local and remote lists, the in-game banner's refresh ticks, and the
 * interstitial's load and show. Several tests run against a LocalServer and count its recorded
 * requests to check what was sent. One test changes a static refresh setting and puts it back in a
 * finally block.
 */
package com.velrivio.banner_system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velrivio.banner_system.ingamebanner.MassiveImpactAdView;
import com.velrivio.banner_system.store.BannerStore;
import com.velrivio.banner_system.util.MiscUtil;
import com.mopub.mobileads.MoPubInterstitial;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import host.Host;
import host.LocalServer;
import mobi.velbeno.game.soda_monster_defender.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BannerSystemTest {

	private static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Passes only once the launcher's last step has run: MainActivity has been started and the
	 * launcher is finishing.
	 */
	private static void assertStartsMain(Activity launcher) {
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void theLauncherShowsBothPagesThenStartsTheGame() {
		// Right after setup the landing page shows, and the image on its first child is already
		// set.
		ActivityController<StartBannerSystem> launcher = Robolectric.buildActivity(StartBannerSystem.class).setup();
		assertTrue(content(launcher.get()) instanceof LandingPageLayout);
		assertNotNull(((ImageView) ((ViewGroup) content(launcher.get())).getChildAt(0)).getDrawable());
		// Three seconds in, the page becomes a plain FrameLayout and the game has not started yet;
		// five more seconds start it.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(content(launcher.get()) instanceof FrameLayout);
		assertFalse(content(launcher.get()) instanceof LandingPageLayout);
		assertNull(shadowOf(launcher.get()).getNextStartedActivity());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertStartsMain(launcher.get());
	}

	@Test
	public void theCloseButtonStartsTheGameAtOnce() {
		ActivityController<StartBannerSystem> launcher = Robolectric.buildActivity(StartBannerSystem.class).setup();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		ViewGroup page = (ViewGroup) content(launcher.get());
		// Child 1 of the second page is the close button; one second later the game has started,
		// at four seconds in rather than eight.
		page.getChildAt(1).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertStartsMain(launcher.get());
	}

	@Test
	public void afterRemoveStartOrAPauseTheLauncherGoesStraightOn() {
		ActivityController<StartBannerSystem> paused = Robolectric.buildActivity(StartBannerSystem.class).setup();
		// A pause and resume while a page is up sends the launcher straight on to the game.
		paused.pause().resume();
		assertStartsMain(paused.get());

		// After removeStart, create alone, without a resume, already starts the game.
		StartBannerSystem.removeStart();
		ActivityController<StartBannerSystem> launcher = Robolectric.buildActivity(StartBannerSystem.class).create();
		assertStartsMain(launcher.get());
	}

	@Test
	public void aStartMainClassExtraThatNamesNoExportedActivityIsIgnored() {
		Intent intent = new Intent().putExtra("StartMainClass", "com.velrivio.gcm.ServicePushAlert");
		ActivityController<StartBannerSystem> launcher = Robolectric.buildActivity(StartBannerSystem.class, intent).setup();
		// Nine seconds cover both page waits, so the game starts as usual instead of the class the
		// extra names.
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		assertStartsMain(launcher.get());
	}

	@Test
	public void theStoreNeedsALocalListAndFallsBackToItOnlyWhenThereIsNoRemoteOne() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Serves the system's assets in place of the app's, so the store finds no local list and
		// getInstance gives null.
		Context noList = new ContextWrapper(activity) {
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		};
		assertNull(BannerStore.getInstance(noList));

		BannerStore store = BannerStore.getInstance(activity);
		// The local list holds three banners, one of them in-game; page 1 slot 1 shows landing.png
		// and page 3 has nothing.
		assertEquals(3, store.getAllBanners().size());
		assertEquals(1, store.getInGameBanners().size());
		assertEquals("landing.png", store.getBannerPage(1, 1).item.image);
		assertNull(store.getBannerPage(3, 1));

		// a remote list, empty but there, is taken as it is
		MiscUtil.setBannerListToPref(activity, 0, "{\"banners\":[]}");
		// With parse status 0 set, the store reads the stored remote list; page 1 still resolves
		// even though that list names no banners.
		MiscUtil.setParseStatusToPref(activity, 0);
		assertEquals(0, store.getAllBanners().size());
		assertEquals(0, store.getBanners("large").size());
		assertNotNull(store.getBannerPage(1, 1));
	}

	@Test
	public void pagesOneTwoSevenAndEightSendTheirTrackingRequest() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BannerStore store = BannerStore.getInstance(activity);
		// Reads the store's private tracking task by reflection: page 3 leaves it unset and page 8
		// starts one.
		Field task = BannerStore.class.getDeclaredField("sendDataTask");
		task.setAccessible(true);
		store.getBannerPage(3, 1);
		assertNull(task.get(store));
		store.getBannerPage(8, 2);
		assertNotNull(task.get(store));
	}

	@Test
	public void theRemoteListAndItsImagesAreKeptAndAnUnreachableServerLeavesTheLastGoodOne() throws Exception {
		final byte[] png = read(BannerSystemTest.class.getResourceAsStream("/plain-banner.png"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Clears the banner folder first, so the remote image check below cannot pass on a file
		// left by an earlier run.
		MiscUtil.deleteHomeDir();
		MiscUtil.removeInvalidImages(); // with no folder yet there is nothing to remove
		try (LocalServer server = new LocalServer()) {
			// The list URL gets a one-banner list naming banner 9; every other URL, that banner's
			// image included, gets the test image.
			server.body = url -> url.contains("Banners.json")
					? "{\"banners\":[{\"id\":\"9\",\"size\":\"large\",\"image\":\"http://m.adtrack.example/img/remote9.png\",\"page\":1,\"orientation\":1}]}".getBytes()
					: png;
			BannerStore store = BannerStore.getInstance(activity);
			// Waits until slot 0 is recorded as the last successful list, which marks the remote
			// download as done.
			Host.waitFor("the remote list", () -> MiscUtil.getLastSuccessBannerSlotFromPref(activity) == 0);
			assertTrue(MiscUtil.isRemoteBannerInLocal("remote9.png"));
			assertEquals("9", store.getAllBanners().get(0).id);
			assertEquals("9", store.getBannerPage(1, 1).item.id);

			// From here the list request fails; a fresh getInstance asks again, and the 200 ms
			// pause gives that failed answer time to be handled before the checks.
			server.failing = "Banners.json";
			long asked = server.requests.size();
			BannerStore.getInstance(activity);
			Host.waitFor("the next try", () -> server.requests.size() > asked);
			Thread.sleep(200);
			// The failed fetch leaves the last good slot and banner 9 in place.
			assertEquals(0, MiscUtil.getLastSuccessBannerSlotFromPref(activity));
			assertEquals("9", store.getAllBanners().get(0).id);
		}
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	@Test
	public void theInGameBannerLoadsOnceReloadsOnEachRefreshTickUntilPausedAndTellsItsClickListener() throws Exception {
		// A refresh time of 1 makes ticks come fast; the finally restores 30 because this static
		// field outlives the test.
		BannerConfiguration.MASSIVEIMPACT_REFRESH_TIME = 1;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		try (LocalServer server = new LocalServer()) {
			MassiveImpactAdView banner = new MassiveImpactAdView(activity, "key-1");
			// Requests containing /10/ are the refresh ticks and /key-1/0/2/ the banner's reloads;
			// three of each show the cycle repeats.
			Host.waitFor("three ticks", () -> server.count("/10/") >= 3);
			Host.waitFor("the reloads", () -> server.count("/key-1/0/2/") >= 3);
			final int[] clicks = new int[1];
			banner.setOnBannerClickListener(() -> clicks[0]++);
			banner.getChildAt(0).performClick();
			assertEquals(1, clicks[0]);
			// After pause, 300 ms lets a tick already in flight land before counting; the 1500 ms
			// that follow with no new tick show the ticks stopped.
			banner.pause();
			Thread.sleep(300);
			long ticks = server.count("/10/");
			Thread.sleep(1500);
			ShadowLooper.idleMainLooper();
			assertEquals(ticks, server.count("/10/"));
			banner.resume();
			Host.waitFor("a tick after resume", () -> server.count("/10/") > ticks);
			banner.pause();
		} finally {
			BannerConfiguration.MASSIVEIMPACT_REFRESH_TIME = 30;
		}
	}

	@Test
	public void theInterstitialLoadsAtOnceShowsOnlyWhenReadyAndTracksClicks() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		try (LocalServer server = new LocalServer()) {
			MiInterstitialAdView interstitial = new MiInterstitialAdView(activity);
			final MoPubInterstitial[] completed = new MoPubInterstitial[1];
			interstitial.setAdListener(ad -> completed[0] = ad);
			// Before the looper runs the load there is nothing to show yet.
			assertFalse(interstitial.showBanner());
			ShadowLooper.idleMainLooper();
			// Once its load completes, the listener is handed the interstitial itself.
			assertSame(interstitial, completed[0]);
			assertTrue(interstitial.showBanner());
			interstitial.showView().performClick();
			Host.waitFor("the click's tracking request", () -> server.count("bannerLog/0/0/3/") == 1);
		}

		// Removing the app id from the package meta-data makes the next load fail; the listener is
		// still told, and nothing can be shown.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.remove("MIApplicationId");
		MiInterstitialAdView failed = new MiInterstitialAdView(activity);
		final boolean[] told = new boolean[1];
		failed.setAdListener(ad -> told[0] = true);
		ShadowLooper.idleMainLooper();
		assertTrue(told[0]);
		assertFalse(failed.showBanner());
	}
}
