package unnamed;

import java.util.AbstractQueue;
import java.util.Iterator;
import java.util.List;

/**
 * A queue whose list is kept in a cache: read from it when the queue is made (a new list from the
 * factory when there is none) and written back on every change.
 */
final class CachedQueue extends AbstractQueue<Object> {
	private static final String KEY = "list";
	private final JobCache cache;
	private final List<Object> list;

	@SuppressWarnings("unchecked")
	CachedQueue(JobCache cache, SettingsSource listFactory) {
		this.cache = cache;
		// A stored list wins over the factory, so the queue carries on from what the cache already
		// holds.
		Object stored = cache.get(KEY);
		try {
			// The factory's AdException is wrapped because a constructor here throws no checked
			// exception.
			list = (List<Object>) (stored != null ? stored : listFactory.get());
		} catch (AdException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean offer(Object value) {
		list.add(value);
		// The whole list is written back after each change, so the cache matches the queue.
		cache.put(KEY, list);
		return true;
	}

	@Override
	public Object poll() {
		if (list.isEmpty()) return null;
		Object head = list.remove(0);
		cache.put(KEY, list);
		return head;
	}

	@Override
	public Object peek() {
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public Iterator<Object> iterator() {
		return list.iterator();
	}
}
