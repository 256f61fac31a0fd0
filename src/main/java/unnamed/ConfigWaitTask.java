package unnamed;

/**
 * Sleeps for 120000 ms, then asks the scheduler's runner to process its jobs again.
 */
final class ConfigWaitTask implements Runnable {
	
	private ConfigJobRunner runner;
	
	ConfigWaitTask(ConfigJobRunner runner) {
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
