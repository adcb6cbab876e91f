/*
 * Watches a Geometry's change events; once that source reports it is inactive, this listener
 * removes itself and clears the chain's active handler.
 */
package app.overlay;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class StateChangeListener implements ChangeListener {
	private final HandlerChain this$0;

	private StateChangeListener(HandlerChain self) {
		this$0 = self;
	}

	public void stateChanged(ChangeEvent e) {
		// The event source must be a Geometry, otherwise the cast throws.
		Geometry state = (Geometry) e.getSource();
		if (!state.isActive()) {
			state.removeChangeListener(this);
			HandlerChain.setActiveHandler(this$0, null);
		}
	}

	/**
	 * Forwards to the private constructor; marker is ignored.
	 */
	StateChangeListener(HandlerChain self, UnusedMarker marker) {
		this(self);
	}
}
