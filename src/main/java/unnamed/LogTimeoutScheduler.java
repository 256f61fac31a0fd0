/*
 * Builds the persistent queue for log-timeout jobs the same way ConfigScheduler does, but in
 * separate cache directories. A job cache and a list cache are created; the list cache is wrapped
 * by a LinkedList supplier and a LockingQueue. Both are joined in a QueueStore given to
 * LogTimeoutJobRunner, which getJobRunner exposes.
 */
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
		File jobCacheDir = StorageDirs.getAdDirectory("postitial-configuration/positial-log-timeout-job-cache", ctx, 32768);
		CacheListener jobCacheListener = new CacheListener();
		JobCache jobCache = CacheFactory.createCache(jobCacheDir, new SerializerAdapter(new ObjectSerializer()), new EntryFactory(), jobCacheListener);
		
		File listCacheDir = StorageDirs.getAdDirectory("postitial-configuration/positial-log-timeout-list-cache", ctx, 32768);
		CacheListener listCacheListener = new CacheListener();
		JobCache listCache = CacheFactory.createCache(listCacheDir, new SerializerAdapter(new ObjectSerializer()), listCacheListener);
		
		LinkedListFactory listFactory = new LinkedListFactory(this);
		
		LockingQueue lockQueue = new LockingQueue(new CachedQueue(listCache, listFactory));
		QueueStore queueStore = new QueueStore(lockQueue, jobCache);
		
		// One executor serves as both job executor and retry executor, so a retry wait occupies it
		// for two minutes.
		jobRunner = new LogTimeoutJobRunner(this, executor, queueStore, appKey, reportSender, settings, ctx, executor);
	}

}
