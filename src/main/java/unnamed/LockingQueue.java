/*
 * Wraps another queue so each overridden call runs under this object's monitor, letting several
 * threads share one queue one call at a time.
 */
package unnamed;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

/**
 * A queue whose every call holds the queue's lock.
 */
final class LockingQueue extends AbstractQueue<Object> {
	private final Queue<Object> queue;

	LockingQueue(Queue<Object> queue) {
		this.queue = queue;
	}

	@Override
	public synchronized boolean offer(Object value) {
		return queue.offer(value);
	}

	@Override
	public synchronized Object poll() {
		return queue.poll();
	}

	@Override
	public synchronized Object peek() {
		return queue.peek();
	}

	@Override
	public synchronized int size() {
		return queue.size();
	}

	@Override
	public synchronized Iterator<Object> iterator() {
		// Copies under the lock, so iterating afterwards holds no lock and sees none of the
		// queue's later changes.
		return new ArrayList<Object>(queue).iterator();
	}
}
