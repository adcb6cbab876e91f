package app.graphml.writer;

/**
 * Resolving listener
 */
public abstract class MatchingListener implements BindingListener {
  
  /**
   * {@inheritDoc}
   * <p>Calls {@link #handle(Object, XmlWriter, WriteScope)} if
   * {@link #matches(BindingEvent)} returns true and marks the event as
   * consumed.
   *
   * @see BindingListener#onEvent(BindingEvent)
   */
  public void onEvent(final BindingEvent event) throws WriteException {
    
    // The event is marked consumed only after handle returns; if handle throws, it stays
    // unconsumed.
    if (matches(event)) {
      // The target writer is read from the event's context at this moment, so a writer set on a
      // child context is used.
      handle(event.getValue(), event.getTarget(), event.getContext());
      event.setConsumed(true);
    }
  }
  
  /**
   * Check if {@link BindingEvent event} should be handled
   *
   * @param event to evaluate
   * @return true if event should be processed
   */
  public abstract boolean matches(final BindingEvent event);
  
  /**
   * Handle {@link Object value} to be written to
   * {@link XmlWriter writer}
   *
   * @param value to write
   * @param target writer
   * @param ctx context
   * @throws WriteException on write error
   */
  public abstract void handle(final Object value,
      final XmlWriter target, final WriteScope ctx) throws WriteException;
}
