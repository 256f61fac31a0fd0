/*
 * Robolectric tests of push registration and push messages. The services are built and their
 * intents handled directly, and a LocalServer records the requests, whose count and order show
 * REG, CHK and UnSubscribe. A message shows one notification through ServicePushAlert, while a
 * repeat or a subscript of -1 starts nothing.
 */
package com.velrivio.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gcm.GCMRegistrar;
import com.velrivio.dev.AppInfo;

import java.util.List;

import host.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void registeringTellsThePushServerRegThenChkARegisteredDeviceIsNotRegisteredAgainAndUnregisteringSendsNoChk() throws Exception {
		// Clears the static success flag that an earlier test may have set.
		AppInfo.isGcmSuccess = false;
		try (LocalServer server = new LocalServer()) {
			new RegisterGCM(app);
			ShadowLooper.idleMainLooper();
			Intent registration = shadowOf(app).getNextStartedService();
			assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
			// Handles the started registration intent in a fresh service by hand; the id it yields
			// starts with plain-.
			Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(registration);
			String regId = GCMRegistrar.getRegistrationId(app);
			assertTrue(regId.startsWith("plain-"));
			// Registration sends two requests in order: REG with Action=Subscribe and this id,
			// then CHK, after which the device counts as registered on the server.
			assertEquals(2, server.requests.size());
			assertTrue(server.requests.get(0), server.requests.get(0).startsWith("http://push.example:8080/PushAlert/REG?SMSTrigger=Game_soda_monster_defender"));
			assertTrue(server.requests.get(0).contains("&RegistrationId=" + regId + "&Platform=Android&SenderName=Velrivio&Action=Subscribe"));
			assertTrue(server.requests.get(1), server.requests.get(1).startsWith("http://push.example:8080/PushAlert/CHK?ServiceType=Game"));
			assertTrue(GCMRegistrar.isRegisteredOnServer(app));

			int broadcasts = shadowOf(app).getBroadcastIntents().size();
			// A second RegisterGCM for a device that is already registered broadcasts nothing,
			// starts no service and sends no request.
			new RegisterGCM(app);
			ShadowLooper.idleMainLooper();
			assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
			assertNull(shadowOf(app).getNextStartedService());
			assertEquals(2, server.requests.size());

			// unregistering sends UnSubscribe, and no CHK that would mark the device registered again
			Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(
					new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", app.getPackageName()));
			// Unregistering adds only the UnSubscribe request, so the total is three and no CHK
			// follows.
			assertEquals(3, server.requests.size());
			assertTrue(server.requests.get(2), server.requests.get(2).endsWith("&RegistrationId=" + regId + "&Platform=Android&SenderName=Velrivio&Action=UnSubscribe"));
		}
	}

	/**
	 * Builds a receive intent carrying the message, a fixed title and text, and the given
	 * subscript.
	 */
	private static Intent push(String message, String subscript) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("Message", message)
				.putExtra("Title", "News").putExtra("Text", "Read it").putExtra("Subscript", subscript);
	}

	@Test
	public void aPushMessageIsShownOnceAsANotificationAndSubscriptMinusOneShowsNone() {
		GCMIntentService gcm = Robolectric.buildService(GCMIntentService.class).create().get();
		// The message is unique to each run, so an earlier delivery of the same text cannot block
		// this one.
		String message = "http://news.example/" + System.nanoTime();
		gcm.onMessage(app, push(message, "0"));
		Intent alert = shadowOf(app).getNextStartedService();
		assertEquals(RegisterGCM.ACTION_NOTIFY, alert.getAction());
		// onMessage only starts the notify service; running its intent here is what posts the
		// notification.
		Robolectric.buildService(ServicePushAlert.class).create().get().onHandleIntent(alert);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("News", shadowOf(shown.get(0)).getContentTitle());
		assertEquals("Read it", shadowOf(shown.get(0)).getContentText());

		// The same message again starts no service, and neither does a new message with subscript
		// -1.
		gcm.onMessage(app, push(message, "0"));
		assertNull(shadowOf(app).getNextStartedService());
		gcm.onMessage(app, push("http://news.example/other", "-1"));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
