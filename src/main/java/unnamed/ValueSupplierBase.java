package unnamed;

/**
 * Base of the module's own value suppliers.
 */
abstract class ValueSupplierBase implements SettingsSource {
}
