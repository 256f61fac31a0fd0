/*
 * Adds a network-aware retry to the config update runner. When a job fails, jobs are still pending
 * and a network is connected, it hands a ConfigWaitTask to the retry executor. That task waits two
 * minutes and then asks the scheduler's runner to process the queue again.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Queue;
import java.util.concurrent.Executor;

final class ConfigJobRunner extends ConfigUpdateJobRunner {

	final ConfigScheduler scheduler;
	
	private Context context;
	
	private Executor retryExecutor;
	
	ConfigJobRunner(ConfigScheduler scheduler, Executor executor, Queue queue, String appKey, ReportSender configSource, TimingConfig configState, AppSettings settings, ResultCallback callback, Context context, Executor retryExecutor) {
		super(executor, queue, appKey, configSource, configState, settings, callback);
		this.scheduler = scheduler;
		this.context = context;
		this.retryExecutor = retryExecutor;
	}
	
	@Override
	protected final void onJobFailed() {
		super.onJobFailed();
		
		// getActiveNetworkInfo gives null when no network is active, which counts as offline and
		// skips the retry.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (this.hasPendingJobs() && info != null && info.isConnected()) {
			retryExecutor.execute(new ConfigWaitTask(this));
		}
	}

}
