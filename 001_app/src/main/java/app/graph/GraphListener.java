/*
 * Callback type that gets graph notifications through onGraphEvent.
 */
package app.graph;

public interface GraphListener extends java.util.EventListener {
    public void onGraphEvent(GraphEvent e);
}
