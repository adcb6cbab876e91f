package app.graphml.writer;

/**
 * Listener registry
 */
public interface ListenerRegistry {
  
  /**
   * Add a listener
   *
   * @param listener to register
   */
  void addListener(DocumentListener listener);
  
  /**
   * Remove a listener
   *
   * @param listener to remove
   */
  void removeListener(DocumentListener listener);
}
