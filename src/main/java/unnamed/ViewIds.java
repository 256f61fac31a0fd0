package unnamed;

/**
 * Ids of the views the module makes.
 */
final class ViewIds {
	/**
	 * The two ids must differ so that each finds its own view.
	 */
	static final int LAYOUT_ID = 0x7f0a0001;
	static final int PROGRESS_ID = 0x7f0a0002;

	private ViewIds() {
	}
}
