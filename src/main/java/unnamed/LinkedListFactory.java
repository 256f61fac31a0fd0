/*
 * Supplies a new, empty LinkedList on each get, used by LogTimeoutScheduler as the backing list of
 * its cached queue.
 */
package unnamed;

import java.util.LinkedList;

final class LinkedListFactory extends ValueSupplierBase {

	LinkedListFactory(LogTimeoutScheduler scheduler) {
	}

	@Override
	public final Object get() {
		return new LinkedList<Object>();
	}

}
