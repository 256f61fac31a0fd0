/*
 * Supplies a new, empty LinkedList on each get, used by ConfigScheduler as the backing list of its
 * cached queue.
 */
package unnamed;

import java.util.LinkedList;

final class ConfigLinkedListFactory implements SettingsSource {

	ConfigLinkedListFactory(ConfigScheduler scheduler) {
	}

	@Override
	public final Object get() {
		return new LinkedList<Object>();
	}

}
