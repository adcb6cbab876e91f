package app.overlay;

import java.util.EventListener;

/**
 * Interface for selection changes.
 */
public interface SelectionListener extends EventListener {

  /**
   * Invoked when the selection changed.
   */
  public void onGraph2DSelectionEvent(SelectionEvent e);
}
