package unnamed;

/**
 * Waits two minutes (120000 ms), then asks the scheduler's runner to process its jobs again.
 */
final class ConnectivityWaitTask implements Runnable {
	
	private LogTimeoutJobRunner runner;
	
	ConnectivityWaitTask(LogTimeoutJobRunner runner) {
		this.runner = runner;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(120000);
		} catch (InterruptedException ie) {
			// an interrupted wait still goes on to process the jobs
		}
		runner.scheduler.getJobRunner().processJobs();
	}

}
