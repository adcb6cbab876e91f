/*
 * Callback that receives a ConnectionEnd value.
 */
package app.overlay;

public interface StateConsumer {
    void accept(ConnectionEnd value);
}
