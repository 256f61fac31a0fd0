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
		// Uses the same layout as LogTimeoutScheduler, but in its own config cache directories,
		// each capped at 32768.
		File f1 = StorageDirs.getAdDirectory("postitial-configuration/positial-config-job-cache", ctx, 32768);
		CacheListener list1 = new CacheListener();
		JobCache cache1 = CacheFactory.createCache(f1, new SerializerAdapter(new ObjectSerializer()), new EntryFactory(), list1);
		
		File f2 = StorageDirs.getAdDirectory("postitial-configuration/positial-config-list-cache", ctx, 32768);
		CacheListener list2 = new CacheListener();
		JobCache cache2 = CacheFactory.createCache(f2, new SerializerAdapter(new ObjectSerializer()), list2);
		
		ConfigLinkedListFactory listFactory = new ConfigLinkedListFactory(this);
		
		// The cached list is wrapped in a lock, and the job cache is joined to it, so the runner
		// works from one queue.
		LockingQueue lockQueue = new LockingQueue(new CachedQueue(cache2, listFactory));
		QueueStore queueStore = new QueueStore(lockQueue, cache1);
		
		// The same executor is passed twice: once to the base runner and once for the delayed
		// retry task.
		jobRunner = new ConfigJobRunner(this, executor, queueStore, appKey, configSource, configState, settings, callback, ctx, executor);
	}

}
