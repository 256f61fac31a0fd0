package unnamed;

/**
 * The overlay's closing controller, as the host gives it to a loaded module.
 */
public interface AdSlot {
}
