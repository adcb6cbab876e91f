/*
 * IllegalArgumentException subtype that carries only a message, so handlers for the parent type
 * still catch it.
 */
package app.graph;

public class InvalidArgumentException extends IllegalArgumentException {
    public InvalidArgumentException(String msg) {
        super(msg);
    }
}
