/*
 * Lazy config supplier: each get loads through the host's configLoader using the control's
 * AdConfig and casts the result to AdConfig.
 */
package unnamed;

final class OverlayConfigLoader extends ValueSupplierBase {
	
	private PostitialControl control;
	
	OverlayConfigLoader(PostitialControl control) {
		this.control = control;
	}

	@Override
	public final Object get() throws AdException {
		return (AdConfig) control.host.configLoader.load(control.config);
	}

}
