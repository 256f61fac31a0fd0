/*
 * Tests the ad adapter's loading, sizing and click handling, the config and log-timeout
 * schedulers' job queues, and module loading by class name. A shared executor runs each task at
 * once, except ConfigWaitTask and ConnectivityWaitTask, which it only stores in retries. Tests can
 * then count the waits without running them. Event callbacks record their names in events, and
 * Reports fails every call while down is set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.IQzone.android.configuration.PostitialControlObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdModuleTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> events = new ArrayList<String>();
	private final List<LoadResult> results = new ArrayList<LoadResult>();
	/** Runs the queue's work at once; the two-minute retry waits are kept aside. */
	private final List<Runnable> retries = new ArrayList<Runnable>();
	/**
	 * Waiting tasks are stored but never run in these tests, so a failed job simply stays pending.
	 */
	private final Executor executor = task -> {
		if (task instanceof ConfigWaitTask || task instanceof ConnectivityWaitTask) retries.add(task);
		else task.run();
	};

	/**
	 * Each callback records its name and returns null.
	 */
	private ResultCallback event(final String name) {
		return result -> {
			events.add(name);
			return null;
		};
	}

	private AdInterstitialAdapter adapter() {
		// The five callbacks are recorded as init, loading, back, click timeout and click. The
		// handler posts on the main looper.
		return new AdInterstitialAdapter(app, event("init"), event("loading"), event("back"), event("click timeout"),
				event("click"), new Handler(Looper.getMainLooper()));
	}

	/**
	 * The slot string pairs each ad type with an id as TYPE=id, separated by ";". The main looper
	 * is idled so the result arrives. On success, the result's own callback is called to show the
	 * ad, and the container's first child is returned; on failure, null is returned.
	 */
	private View load(AdInterstitialAdapter adapter, AdType type, String slots, RelativeLayout container) {
		adapter.loadAd(type, slots, container, result -> {
			results.add((LoadResult) result);
			return null;
		});
		ShadowLooper.idleMainLooper();
		LoadResult result = results.get(results.size() - 1);
		if (!result.success) return null;
		result.callback.onResult(null);
		return container.getChildAt(0);
	}

	@Test
	public void theSlotForTheTypeIsLoadedAndShownCentredAtItsSize() {
		RelativeLayout container = new RelativeLayout(app);
		View ad = load(adapter(), AdType.STATIC_MED_RECT, "STATIC_INTERSTITIAL=i1;STATIC_MED_RECT=m1", container);
		float density = app.getResources().getDisplayMetrics().density;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ad.getLayoutParams();
		// The medium rectangle takes 300 by 250 dp scaled by density; at a density of 1.5 that is
		// 450 by 375. It is centred in the parent.
		assertEquals((int) (300 * density), params.width);
		assertEquals((int) (250 * density), params.height);
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_IN_PARENT]);
		for (AdType tablet : new AdType[] { AdType.TABLET_STATIC_INTERSTITIAL, AdType.TABLET_RICH_MEDIA_INTERSTITIAL }) {
			params = (RelativeLayout.LayoutParams) load(adapter(), tablet, tablet + "=t1", new RelativeLayout(app))
					.getLayoutParams();
			// Both tablet types take 768 by 1024 dp.
			assertEquals((int) (768 * density), params.width);
			assertEquals((int) (1024 * density), params.height);
		}

		// A type with no slot in the string fails. Its result is index 3, the fourth load in this
		// test.
		assertNull(load(adapter(), AdType.STATIC_BANNER, "STATIC_INTERSTITIAL=i1", new RelativeLayout(app)));
		assertFalse(results.get(3).success);
	}

	@Test
	public void aClickShowsTheLoadingViewAndTimesOutAndBackClosesAndSetsTheMode() {
		AdInterstitialAdapter adapter = adapter();
		RelativeLayout container = new RelativeLayout(app);
		View ad = load(adapter, AdType.STATIC_INTERSTITIAL, "STATIC_INTERSTITIAL=i1", container);
		assertTrue(adapter.isInterstitialMode());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// With interstitial mode turned off, a BACK key-up is consumed, records "back" and turns
		// the mode back on.
		adapter.setInterstitialMode(false);
		assertTrue(ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("back"), events);
		assertTrue(adapter.isInterstitialMode());

		// A click records "click", puts the loading layout, with its ProgressBar, first in the
		// container and hides the ad.
		ad.performClick();
		assertEquals(Arrays.asList("back", "click"), events);
		View loading = container.getChildAt(0);
		assertEquals(ViewIds.LAYOUT_ID, loading.getId());
		assertTrue(loading.findViewById(ViewIds.PROGRESS_ID) instanceof ProgressBar);
		assertEquals(View.GONE, ad.getVisibility());
		// No timeout has come after six seconds, but one has by seven, so the click timeout falls
		// in that range.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertEquals(2, events.size());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(Arrays.asList("back", "click", "click timeout"), events);
	}

	/** The report service: fails while told to, else answers its config and takes reports. */
	private static class Reports implements ReportSender {
		/**
		 * The service starts down, so the first fetch in each test fails.
		 */
		volatile boolean down = true;
		final List<ReportRequest> asked = new ArrayList<ReportRequest>();
		final List<Object> reports = new ArrayList<Object>();
		final ConfigResponse config = new ConfigResponse();

		@Override
		public ConfigResponse fetchConfig(ReportRequest request) throws ServiceDAOException {
			// Every request is recorded, including failed ones.
			asked.add(request);
			if (down) throw new ServiceDAOException("down");
			return config;
		}

		@Override
		public void sendReport(ReportRequest request, Object report) throws ServiceException {
			if (down) throw new ServiceException("down");
			reports.add(report);
		}
	}

	@Test
	public void theConfigIsFetchedOnceAndUpdatesTheTimingAndSettingsAndAFailedFetchIsRetried() {
		Reports reports = new Reports();
		TimingConfig timing = new TimingConfig();
		AppSettings settings = new AppSettings("client-1");
		final List<Object> blacklists = new ArrayList<Object>();
		ConfigScheduler scheduler = new ConfigScheduler(app, executor, "app-1", reports, timing, settings, blacklist -> {
			blacklists.add(blacklist);
			return null;
		});
		// With the service down, the job stays pending and one wait task is queued. The request
		// carries the app and client ids.
		scheduler.getJobRunner().addJob(new ConfigPayload());
		assertTrue(scheduler.getJobRunner().hasPendingJobs());
		assertEquals(1, retries.size());
		assertEquals("app-1", reports.asked.get(0).appId);
		assertEquals("client-1", reports.asked.get(0).clientId);

		reports.down = false;
		reports.config.enabled = true;
		reports.config.retryCount = 3;
		reports.config.intervalMinutes = 5;
		reports.config.blacklist = new HashSet<Object>(Arrays.asList("com.blocked"));
		reports.config.serverUrl = "http://ads.example/";
		reports.config.reportUrl = URI.create("http://reports.example/");
		reports.config.version = 7;
		reports.config.delay = 1500;
		reports.config.primaryKeys = Arrays.asList("a");
		reports.config.secondaryKeys = new HashSet<String>(Arrays.asList("b"));
		// With the service up, the next add empties the queue after two fetches in all.
		// intervalMinutes of 5 becomes 300000 ms, that is 5 * 60000. The blacklist reaches its
		// callback as an equal set, not the same instance.
		scheduler.getJobRunner().addJob(new ConfigPayload());
		assertFalse(scheduler.getJobRunner().hasPendingJobs());
		assertEquals(2, reports.asked.size());
		assertEquals(300000, timing.intervalMillis);
		assertTrue(timing.enabled);
		assertEquals(3, timing.retryCount);
		assertEquals(reports.config.blacklist, blacklists.get(0));
		assertNotSame(reports.config.blacklist, blacklists.get(0));
		assertTrue(settings.configured && settings.enabled);
		assertEquals("http://ads.example/", settings.serverUrl);
		assertEquals(reports.config.reportUrl, settings.reportUrl);
		assertEquals(7, settings.version);
		assertEquals(5, settings.intervalMinutes);
		assertEquals(1500, settings.delay);
		assertEquals(reports.config.primaryKeys, settings.primaryKeys);
		assertEquals(reports.config.secondaryKeys, settings.secondaryKeys);
	}

	@Test
	public void queuedReportsAreSentAndSurviveANewSchedulerOnTheSameFolder() {
		Reports reports = new Reports();
		AppSettings settings = new AppSettings("client-1");
		// With no active network, the job is not sent, and no wait task goes to retries.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new LogTimeoutScheduler(app, executor, "app-1", reports, settings).getJobRunner().addJob("timeout 1");
		assertTrue(retries.isEmpty());

		reports.down = false;
		// A new scheduler for the same app and app id finds the job the first one kept. With the
		// service up, adding another job sends both, in order.
		LogTimeoutScheduler again = new LogTimeoutScheduler(app, executor, "app-1", reports, settings);
		assertTrue(again.getJobRunner().hasPendingJobs());
		again.getJobRunner().addJob("timeout 2");
		assertEquals(Arrays.asList("timeout 1", "timeout 2"), reports.reports);
		assertFalse(again.getJobRunner().hasPendingJobs());
	}

	/** A module as the host loads it by class name. */
	public static class Module implements AdComponentHost {
		/**
		 * Keeps the control it is handed so the test can inspect it.
		 */
		final PostitialControlObject control;

		public Module(Context context, PostitialControlObject control) {
			this.control = control;
		}
	}

	@Test
	public void aModuleNamedInItsConfigIsLoadedAndHandedTheControl() throws Exception {
		ResultCallback done = event("done");
		final AdSlot slot = new AdSlot() {
		};
		// The host's magic-string function returns the config unchanged. The control's provider
		// must therefore hand back the same config object.
		Postitial host = new Postitial(app, done, () -> "assets/", Object.class, () -> slot, config -> config);
		AdConfig config = new AdConfig(Module.class.getName());
		Module module = (Module) host.loadModule(config, executor).get();
		assertSame(done, module.control.getAppDoneCallback());
		assertSame(config, module.control.getMagicStringProvider().get());
		assertSame(slot, module.control.getOverlayClosingController());
		assertEquals("assets/", module.control.getAssetsLocationProvider().get());
		// An unknown class name gives a future that holds null.
		assertNull(host.loadModule(new AdConfig("unnamed.NoSuchModule"), executor).get());
	}
}
