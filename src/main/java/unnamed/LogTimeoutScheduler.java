package unnamed;

import android.content.Context;

import java.io.File;
import java.util.concurrent.Executor;

public class LogTimeoutScheduler {
	
	static final Logger LOG = new Logger();

	final JobRunnerBase jobRunner;
	
	public final JobRunner getJobRunner() {
		return jobRunner;
	}
	
	public LogTimeoutScheduler(Context ctx, Executor executor, String appKey, ReportSender reportSender, AppSettings settings) {
		// The job cache and the list cache sit in separate directories, each capped at the 32768
		// passed here.
		File f1 = StorageDirs.getAdDirectory("postitial-configuration/positial-log-timeout-job-cache", ctx, 32768);
		CacheListener list1 = new CacheListener();
		JobCache cache1 = CacheFactory.createCache(f1, new SerializerAdapter(new ObjectSerializer()), new EntryFactory(), list1);
		
		File f2 = StorageDirs.getAdDirectory("postitial-configuration/positial-log-timeout-list-cache", ctx, 32768);
		CacheListener list2 = new CacheListener();
		JobCache cache2 = CacheFactory.createCache(f2, new SerializerAdapter(new ObjectSerializer()), list2);
		
		LinkedListFactory listFactory = new LinkedListFactory(this);
		
		// The cached list is wrapped in a lock, and the job cache is joined to it, so the runner
		// works from one queue.
		LockingQueue lockQueue = new LockingQueue(new CachedQueue(cache2, listFactory));
		QueueStore queueStore = new QueueStore(lockQueue, cache1);
		
		// The same executor is passed twice: once to the base runner and once for the delayed
		// retry task.
		jobRunner = new LogTimeoutJobRunner(this, executor, queueStore, appKey, reportSender, settings, ctx, executor);
	}

}
