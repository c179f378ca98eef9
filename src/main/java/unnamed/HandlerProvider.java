package unnamed;

/**
 * Supplies handlers to CallbackHandler (held there, not called).
 */
public interface HandlerProvider {
}
