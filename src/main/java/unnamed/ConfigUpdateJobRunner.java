/*
 * Fetches the app's remote configuration as a queued job and spreads the response into shared
 * timing state, a callback and stored settings. runJob builds a request from the app id, device
 * details and client id, then copies enabled, retry count and interval into TimingConfig. It sends
 * the blacklist to the sink and finally persists the response fields through AppSettings.
 */
package unnamed;

import java.util.HashSet;
import java.util.Queue;
import java.util.concurrent.Executor;

public class ConfigUpdateJobRunner extends JobRunner {

	private static final Logger LOG = new Logger();

	private final ResultCallback configSink;

	private final AppSettings settings;

	private final String appId;
	
	private final ReportSender configSource;
	
	private final TimingConfig configState;

	public ConfigUpdateJobRunner(
			final Executor taskExecutor,
			final Queue queue,
			final String appId,
			final ReportSender configSource,
			final TimingConfig configState,
			final AppSettings settings,
			final ResultCallback configSink
		) {
		super(taskExecutor, queue, 750);
		this.configSink = configSink;
		this.settings = settings;
		this.appId = appId;
		this.configSource = configSource;
		this.configState = configState;
	}
	
	@Override
	public final void addJob(final Object payload) {
		final ConfigPayload configPayload = (ConfigPayload) payload;
		// A payload is queued only when nothing is pending; otherwise the pending jobs are
		// processed and this payload is not added.
		if (!this.hasPendingJobs()) {
			super.addJob(configPayload);
		} else {
			super.processJobs();
		}
	}

	@Override
	protected final void onIdle() {
		return;
	}
	
	/**
	 * Empty here; ConfigJobRunner calls it through super before it decides on a retry.
	 */
	@Override
	protected void onJobFailed() {
	
	}

	@Override
	protected final void runJob(final Object payload) throws JobRunningException {
		final ReportRequest request = new ReportRequest(this.appId, DeviceInfo.getDeviceId(), DeviceInfo.getPlatformVersion(), this.settings.getClientId());
		try {
			ConfigResponse resp = this.configSource.fetchConfig(request);
			
			// The in-memory state and the sink are updated before any setting is stored, so a
			// failure while storing leaves them already changed.
			this.configState.enabled = resp.enabled;
			this.configState.retryCount = resp.retryCount;
			// Minutes to milliseconds, e.g. 30 minutes gives 30 * 60 * 1000 = 1,800,000.
			this.configState.intervalMillis = resp.intervalMinutes * 60 * 1000;
			
			// The sink gets its own HashSet rather than the response's collection, and duplicate
			// entries collapse.
			HashSet<Object> blacklistCopy = new HashSet<Object>(resp.blacklist);
			this.configSink.onResult(blacklistCopy);
			
			// update stored values
			this.settings.apply(true);
			this.settings.save(resp.serverUrl);
			this.settings.store(resp.version);

			this.settings.store(resp.enabled);
			this.settings.store(resp.retryCount);
			this.settings.apply(resp.intervalMinutes);

			this.settings.save(resp.reportUrl);
			this.settings.apply(resp.delay);

			this.settings.put(resp.primaryKeys);
			this.settings.put(resp.secondaryKeys);
		} catch (final ServiceException e) {
			// ignored
		} catch (final ServiceDAOException e) {
			// Only a ServiceDAOException fails the job; a ServiceException lets runJob return
			// normally.
			throw new JobRunningException("<UpdateConfigRunner><3>, JobRunningException:");
		}
	}

}
