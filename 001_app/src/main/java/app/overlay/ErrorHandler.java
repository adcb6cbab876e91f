/*
 * Callback that receives a Throwable passed to it for handling.
 */
package app.overlay;

public interface ErrorHandler {
    void handle(Throwable th);
}
