/*
 * Checks the SDK receivers against the shared preferences "CallFlakesSharedPreferences". There,
 * INSTALLED_PACKAGES is a list of package names, each followed by a space, and each package has an
 * entry of three space-separated fields. Every test starts with this package alone, its entry set
 * to "100 true true". Broadcasts go through the app, and the main looper is idled so the receivers
 * run before the asserts.
 */
package net.mz.callflakessdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final String self = app.getPackageName();
	private SharedPreferences prefs;

	@Before
	public void ownEntry() {
		prefs = app.getSharedPreferences("CallFlakesSharedPreferences", Context.MODE_PRIVATE);
		// commit writes at once, so the receivers read this state.
		prefs.edit().putString(self, "100 true true").putString("INSTALLED_PACKAGES", self + " ").commit();
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		// Idling the main looper delivers the broadcast to the registered receivers before the
		// caller checks anything.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aNewPackagesEulaIsStoredAnsweredAndTakesTheCallReceiverWhenNewer() {
		// The new package is added to the list, and its entry is stored with a leading space, "
		// 200 true false". The own entry's last field turns from true to false. The answer goes to
		// the new package and carries this package's name and entry, with APPS_INSTALLED set to 1.
		send(new Intent("net.mz.callflakessdk.EULA_RECEIVER").putExtra("NEW_PACKAGE_INFO", "com.other.app 200 true false"));
		assertEquals(self + " com.other.app ", prefs.getString("INSTALLED_PACKAGES", ""));
		assertEquals(" 200 true false", prefs.getString("com.other.app", ""));
		assertEquals("100 true false", prefs.getString(self, ""));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent answer = sent.get(sent.size() - 1);
		assertEquals("net.mz.callflakessdk.EULA_RESPONSE_RECEIVER", answer.getAction());
		assertEquals("com.other.app", answer.getStringExtra("DESTINATION_PACKAGE"));
		assertEquals(self + " 100 true false", answer.getStringExtra("PACKAGE_INFO"));
		assertEquals(1, answer.getIntExtra("APPS_INSTALLED", 0));
	}

	@Test
	public void anEulaResponseIsStoredOnlyWhenAddressedToThisPackage() {
		// A response addressed to another package must leave the preferences untouched.
		send(new Intent("net.mz.callflakessdk.EULA_RESPONSE_RECEIVER").putExtra("DESTINATION_PACKAGE", "com.third.app")
				.putExtra("PACKAGE_INFO", "com.other.app 50 true true"));
		assertNull(prefs.getString("com.other.app", null));
		send(new Intent("net.mz.callflakessdk.EULA_RESPONSE_RECEIVER").putExtra("DESTINATION_PACKAGE", self)
				.putExtra("PACKAGE_INFO", "com.other.app 50 true true"));
		// When addressed to this package, the sender's entry is stored without a leading space and
		// its name joins the list. The own entry stays the same.
		assertEquals("50 true true", prefs.getString("com.other.app", ""));
		assertEquals(self + " com.other.app ", prefs.getString("INSTALLED_PACKAGES", ""));
		assertEquals("100 true true", prefs.getString(self, ""));
	}

	@Test
	public void aRemovedPackageLeavesTheListAndTheReceiverPassesToTheNewestLeft() {
		// Before removal, the own entry ends in false and the other package's entry ends in true.
		// After removal, only the own package is left, and its last field is true.
		prefs.edit().putString(self, "100 true false").putString("com.other.app", "200 true true")
				.putString("INSTALLED_PACKAGES", self + " com.other.app ").commit();
		// The system sends this one: here it goes to the receivers that the manifest registers for it.
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.other.app"));
		// The removal intent is handed to each matching receiver's onReceive directly, not
		// broadcast.
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(removed)) receiver.onReceive(app, removed);
		assertEquals(self + " ", prefs.getString("INSTALLED_PACKAGES", ""));
		assertNull(prefs.getString("com.other.app", null));
		assertEquals("100 true true", prefs.getString(self, ""));
	}
}
