/*
 * Robolectric tests of the app's tracking: the referrer-based request and its retry, stage times
 * that leave out time in the background, the UTC time read in another zone, and the referrer
 * values that are kept.
 */
package com.velrivio.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import host.Host;
import host.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theAppsTrackingRequestIsQueuedSentAndKeptUntilItGoesThrough() throws Exception {
		// The store sends the install referrer to the receivers that the manifest registers for it.
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "Promotion=spring&CampaignId=c7&PackageName=com.partner&PageId=2");
		// Exactly one receiver in the manifest takes the referrer, and the test calls it directly.
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(referrer);
		assertEquals(1, receivers.size());
		receivers.get(0).onReceive(app, referrer);
		try (LocalServer server = new LocalServer()) {
			// The first send of the tracker-7 request fails, so it stays queued for the retry
			// below.
			server.failing = "&S07=tracker-7&";
			AppInfo.sdkEnableGCM = false;
			AppInfo.getInstance(app);
			AppInfo.setAppStart();
			AppInfo.setAppEnd("tracker-7");
			Host.waitFor("the first try", () -> server.count("&S07=tracker-7&") == 1);
			String request = server.requests.stream().filter(url -> url.contains("&S07=tracker-7&")).findFirst().get();
			assertTrue(request, request.startsWith("http://t.gamestudio.example:8080/TrackData/Receiver?AppName=soda_monster_defender"));
			assertTrue(request, request.matches(".*&DeviceId=[0-9a-f-]{36}&UserLanguage=.*"));
			// The referrer's CampaignId, PackageName and PageId land in S01, S03 and S04, with S02
			// as 0, while Promotion keeps its own name.
			assertTrue(request, request.contains("&Promotion=spring&S01=c7&S02=0&S03=com.partner&S04=2&S05="));
			assertTrue(request, request.contains("&S07=tracker-7"));

			server.failing = null;
			AppInfo.getInstance(app);
			// With the server answering again, the next app start resends that same kept request,
			// bringing its count to 2.
			AppInfo.setAppStart();
			Host.waitFor("the retry", () -> server.count(request) == 2);

			AppInfo.sendTrack(app, "&AdEvent=ClickAD");
			Host.waitFor("the event", () -> server.count("&AdEvent=ClickAD") == 1);
			// After the event goes out, 300 ms more with the count still at 2 shows the kept
			// request was dropped once it went through.
			Thread.sleep(300);
			assertEquals(2, server.count(request));
		}
	}

	@Test
	public void stageTimesLeaveOutTheTimeInTheBackgroundAndAreClearedOnceSent() throws Exception {
		AppInfo.sdkEnableGCM = false;
		AppInfo.getInstance(app);
		AppInfo.setAppStart();
		AppInfo.setGameStageStart(3);
		Thread.sleep(1100);
		// the app goes to the background, and its request at the app's end keeps the stage's time so far
		AppInfo.setAppEnd();
		Thread.sleep(1500);
		AppInfo.getInstance(app);
		AppInfo.setAppStart();
		Thread.sleep(1100);
		// The stage ran 1.1 s before and 1.1 s after 1.5 s in the background; 2.2 s reads as T3S2,
		// whereas counting the background would make 3.7 s.
		AppInfo.setGameStageEnd(3, true);
		assertEquals("T3S2,", AppInfo.getGameStageTimeString());
		// A second read is empty because the times are cleared once read.
		assertEquals("", AppInfo.getGameStageTimeString());
	}

	@Test
	public void theUtcTimeIsReadBackAsUtcInAnyTimeZone() {
		TimeZone local = TimeZone.getDefault();
		try {
			// A zone eight hours ahead of UTC: a result shifted by that offset would miss the
			// two-second window by hours.
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
			assertTrue(Math.abs(System.currentTimeMillis() - AppInfo.GetUTCdatetimeAsDate().getTime()) < 2000);
		} finally {
			TimeZone.setDefault(local);
		}
	}

	@Test
	public void theInstallReferrersValuesAreKept() {
		Map<String, String> none = ReferralReceiver.retrieveReferralParams(app);
		assertEquals(null, none.get("Promotion"));
		// The referrer arrives URL-encoded, with %3D and %26 for = and &, and is split into its
		// pairs; a key it lacks reads as null.
		new ReferralReceiver().onReceive(app, new Intent().putExtra("referrer", "Promotion%3Dwinter%26PageId%3D7"));
		Map<String, String> params = ReferralReceiver.retrieveReferralParams(app);
		assertEquals("winter", params.get("Promotion"));
		assertEquals("7", params.get("PageId"));
		assertEquals(null, params.get("CampaignId"));
	}
}
