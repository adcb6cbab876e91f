/*
 * Callback for ViewEvent notifications; GroupStateListener is one implementation.
 */
package app.graph.group;

import java.util.EventListener;

public interface ViewEventListener extends EventListener {
    void onViewEvent(ViewEvent event);
}
