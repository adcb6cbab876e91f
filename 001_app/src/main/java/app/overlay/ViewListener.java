package app.overlay;

/**
 * Interface for listeners that need to be notified when the current view is changed.
 */
public interface ViewListener {

	/**
	 * Called when the current view has changed.
	 */
	void currentViewChanged(LayoutHost view);

}
