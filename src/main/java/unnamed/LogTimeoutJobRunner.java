/*
 * Adds a network-aware retry to the log-timeout job runner. After the base failure handling, if
 * jobs remain and a network is connected, it gives a ConnectivityWaitTask to the retry executor.
 * That task sleeps two minutes and then has the scheduler's runner process the queue again.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Queue;
import java.util.concurrent.Executor;

final class LogTimeoutJobRunner extends JobRunnerBase {
	final LogTimeoutScheduler scheduler;
	
	private Context context;
	
	private Executor retryExecutor;

	LogTimeoutJobRunner(LogTimeoutScheduler scheduler, Executor executor, Queue queue, String appKey, ReportSender reportSender, AppSettings settings, Context context, Executor retryExecutor) {
		super(executor, queue, appKey, reportSender, settings);
		this.scheduler = scheduler;
		this.context = context;
		this.retryExecutor = retryExecutor;
	}
	
	@Override
	protected final void onJobFailed() {
		super.onJobFailed();
		
		// A null NetworkInfo means no active network, so no retry is scheduled.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (this.hasPendingJobs() && info != null && info.isConnected()) {
			retryExecutor.execute(new ConnectivityWaitTask(this));
		}
	}

}
