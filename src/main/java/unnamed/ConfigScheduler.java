/*
 * Assembles the persistent job queue for config updates and owns the runner that drains it. Two
 * disk caches are created under the app's ad directory, one for job entries and one for the
 * queue's list. The list cache gets a LinkedList supplier and a LockingQueue wrapper, and is then
 * joined with the job cache in a QueueStore handed to ConfigJobRunner.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.concurrent.Executor;

public class ConfigScheduler {
	
	static final Logger LOG = new Logger();

	final ConfigUpdateJobRunner jobRunner;
	
	public final ConfigUpdateJobRunner getJobRunner() {
		return jobRunner;
	}
	
	public ConfigScheduler(Context ctx, Executor executor, String appKey, ReportSender configSource, TimingConfig configState, AppSettings settings, ResultCallback callback) {
		File jobCacheDir = StorageDirs.getAdDirectory("postitial-configuration/positial-config-job-cache", ctx, 32768);
		CacheListener jobCacheListener = new CacheListener();
		JobCache jobCache = CacheFactory.createCache(jobCacheDir, new SerializerAdapter(new ObjectSerializer()), new EntryFactory(), jobCacheListener);
		
		File listCacheDir = StorageDirs.getAdDirectory("postitial-configuration/positial-config-list-cache", ctx, 32768);
		CacheListener listCacheListener = new CacheListener();
		JobCache listCache = CacheFactory.createCache(listCacheDir, new SerializerAdapter(new ObjectSerializer()), listCacheListener);
		
		ConfigLinkedListFactory listFactory = new ConfigLinkedListFactory(this);
		
		LockingQueue lockQueue = new LockingQueue(new CachedQueue(listCache, listFactory));
		QueueStore queueStore = new QueueStore(lockQueue, jobCache);
		
		// The same executor is passed for both jobs and retries, so a ConfigWaitTask's two-minute
		// sleep runs on it.
		jobRunner = new ConfigJobRunner(this, executor, queueStore, appKey, configSource, configState, settings, callback, ctx, executor);
	}

}
