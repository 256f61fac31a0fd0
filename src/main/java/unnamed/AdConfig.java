package unnamed;

/**
 * Names the module to load by its class.
 */
public class AdConfig {
	private final String className;

	/**
	 * The name is stored as given and is not checked here.
	 */
	public AdConfig(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}
}
