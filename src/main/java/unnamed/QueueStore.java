package unnamed;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

/**
 * The runner's queue: payloads are stored in the job cache and the queue holds their keys, in
 * order, so queued work survives a restart on disk.
 */
final class QueueStore extends AbstractQueue<Object> {
	private final Queue<Object> keys;
	private final JobCache jobs;

	QueueStore(Queue<Object> keys, JobCache jobs) {
		this.keys = keys;
		this.jobs = jobs;
	}

	@Override
	public boolean offer(Object payload) {
		// The payload goes to disk first; only its key enters the queue, which keeps the order.
		return keys.offer(jobs.add(payload));
	}

	@Override
	public Object poll() {
		String key = (String) keys.poll();
		if (key == null) return null;
		// Read before the file is removed, so the payload is still returned.
		Object payload = jobs.get(key);
		jobs.remove(key);
		return payload;
	}

	@Override
	public Object peek() {
		String key = (String) keys.peek();
		// Reads from disk on each peek and removes nothing.
		return key == null ? null : jobs.get(key);
	}

	@Override
	public int size() {
		return keys.size();
	}

	@Override
	public Iterator<Object> iterator() {
		List<Object> payloads = new ArrayList<Object>();
		// One disk read per queued key.
		for (Object key : keys) payloads.add(jobs.get((String) key));
		return payloads.iterator();
	}
}
