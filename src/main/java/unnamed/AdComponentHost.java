package unnamed;

/**
 * A module loaded by class name (ModuleLoadTask).
 */
public interface AdComponentHost {
}
