/*
 * Callback for layout step events, built on the standard EventListener marker type.
 */
package app.layout.force;

import java.util.EventListener;

public interface GraphEventListener extends EventListener {
   void onGraphEvent(LayoutStepEvent event);
}
