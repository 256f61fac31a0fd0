package unnamed;

import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs queued jobs in order on the executor, one run at a time. A job that fails stays queued and
 * ends the run (onJobFailed); a run that empties the queue ends with onIdle.
 */
public abstract class JobRunner {
	private final Executor executor;
	private final Queue queue;
	private final int maxJobs;
	/**
	 * Set from the moment a run is handed to the executor until its loop ends, so only one run
	 * works the queue.
	 */
	private final AtomicBoolean running = new AtomicBoolean();

	public JobRunner(Executor executor, Queue queue, int maxJobs) {
		this.executor = executor;
		this.queue = queue;
		this.maxJobs = maxJobs;
	}

	/** Queues the job, unless maxJobs are already waiting, then processes the queue. */
	public void addJob(Object payload) {
		// When maxJobs are waiting the payload is dropped, but the queue is still processed.
		if (queue.size() < maxJobs) queue.offer(payload);
		processJobs();
	}

	public boolean hasPendingJobs() {
		return !queue.isEmpty();
	}

	public void processJobs() {
		// Losers return at once; their jobs are picked up by the run under way.
		if (!running.compareAndSet(false, true)) return;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean failed = false;
				try {
					while (!failed && !queue.isEmpty()) {
						try {
							// Peek, then poll only after success, so a failed job stays at the
							// head.
							runJob(queue.peek());
							queue.poll();
						} catch (JobRunningException e) {
							failed = true;
						}
					}
				} finally {
					// Cleared before the callbacks, so they or the check below can start a new
					// run.
					running.set(false);
				}
				// A failure ends the run with no retry. Jobs added after the loop's last check get
				// a new run.
				if (failed) onJobFailed();
				else if (queue.isEmpty()) onIdle();
				else processJobs();
			}
		});
	}

	protected void onIdle() {
	}

	protected void onJobFailed() {
	}

	protected abstract void runJob(Object payload) throws JobRunningException;
}
