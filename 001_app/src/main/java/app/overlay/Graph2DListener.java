/*
 * Single-method callback that receives value-changed events.
 */
package app.overlay;

public interface Graph2DListener {

    void onGraph2DEvent(ValueChangedEvent event);

}
