/*
 * Sends each queued payload as one report, building a fresh request for every job; a service error
 * becomes a JobRunningException, so the base runner keeps the job queued and ends that run.
 */
package unnamed;

import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * Sends each queued log-timeout report through the report sender.
 */
class JobRunnerBase extends JobRunner {
	/**
	 * Passed to the base as its cap: addJob drops a payload once 750 are already waiting.
	 */
	private static final int MAX_REPORTS = 750;
	private final String appKey;
	private final ReportSender reportSender;
	private final AppSettings settings;

	JobRunnerBase(Executor executor, Queue queue, String appKey, ReportSender reportSender, AppSettings settings) {
		super(executor, queue, MAX_REPORTS);
		this.appKey = appKey;
		this.reportSender = reportSender;
		this.settings = settings;
	}

	@Override
	protected void runJob(Object payload) throws JobRunningException {
		ReportRequest request = new ReportRequest(appKey, DeviceInfo.getDeviceId(), DeviceInfo.getPlatformVersion(), settings.getClientId());
		try {
			reportSender.sendReport(request, payload);
		} catch (ServiceException e) {
			throw new JobRunningException("<LogTimeoutRunner>, ServiceException: " + e.getMessage());
		}
	}
}
