package com.velrivio.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import host.Host;
import host.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theAppsTrackingRequestIsQueuedSentAndKeptUntilItGoesThrough() throws Exception {
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "Promotion=spring&CampaignId=c7&PackageName=com.partner&PageId=2"));
		ShadowLooper.idleMainLooper();
		try (LocalServer server = new LocalServer()) {
			server.status = 500;
			AppInfo.sdkEnableGCM = false;
			AppInfo.getInstance(app);
			AppInfo.setAppStart();
			AppInfo.setAppEnd("100001");
			Host.waitFor("the first try", () -> server.count("/TrackData/Receiver?") == 1);
			String request = server.requests.get(0);
			assertTrue(request, request.startsWith("http://t.gamestudio.example:8080/TrackData/Receiver?AppName=soda_monster_defender"));
			assertTrue(request, request.matches(".*&DeviceId=[0-9a-f-]{36}&UserLanguage=.*"));
			assertTrue(request, request.contains("&Promotion=spring&S01=c7&S02=0&S03=com.partner&S04=2&S05="));
			assertTrue(request, request.contains("&S07=100001"));

			server.status = 200;
			AppInfo.getInstance(app);
			AppInfo.setAppStart();
			Host.waitFor("the retry", () -> server.count("/TrackData/Receiver?") == 2);
			assertEquals(request, server.requests.get(1));

			AppInfo.sendTrack(app, "&AdEvent=ClickAD");
			Host.waitFor("the event", () -> server.count("&AdEvent=ClickAD") == 1);
			Thread.sleep(300);
			assertEquals(3, server.count("/TrackData/Receiver?"));
		}
	}

	@Test
	public void stageTimesLeaveOutPausesAndAreClearedOnceSent() throws Exception {
		AppInfo.getInstance(app);
		AppInfo.setGameStageStart(3);
		Thread.sleep(1100);
		AppInfo.setGameStagePause();
		Thread.sleep(1500);
		AppInfo.setGameStageResume();
		Thread.sleep(1100);
		AppInfo.setGameStageEnd(3, true);
		assertEquals("T3S2,", AppInfo.getGameStageTimeString());
		assertEquals("", AppInfo.getGameStageTimeString());
	}

	@Test
	public void theInstallReferrersValuesAreKept() {
		Map<String, String> none = ReferralReceiver.retrieveReferralParams(app);
		assertEquals(null, none.get("Promotion"));
		new ReferralReceiver().onReceive(app, new Intent().putExtra("referrer", "Promotion%3Dwinter%26PageId%3D7"));
		Map<String, String> params = ReferralReceiver.retrieveReferralParams(app);
		assertEquals("winter", params.get("Promotion"));
		assertEquals("7", params.get("PageId"));
		assertEquals(null, params.get("CampaignId"));
	}
}
