/*
 * Checked exception that carries only a message, so callers must handle or declare it.
 */
package unnamed;

public class OtaException extends Exception {
    public OtaException(String message) {
        super(message);
    }
}
