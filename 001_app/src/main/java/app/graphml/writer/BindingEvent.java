package app.graphml.writer;

import java.util.EventObject;

/**
 * Binding event
 */
public final class BindingEvent extends EventObject {
  
  /** Context */
  private final WriteScope context;
  
  /** Associated value */
  private Object value;
  
  /** Type */
  private Class type;
  
  /** Consumed flag */
  private boolean consumed;
  
  /**
   * Constructor
   *
   * @param owner requesting object
   * @param ctx context
   * @param value for binding
   */
  public BindingEvent(final Object owner, final WriteScope ctx,
      final Object value) {
    // The type stays null, meaning the event carries no specific type and any listener may accept
    // it.
    this(owner, ctx, value, null);
  }
  
  /**
   * Constructor with a specific type
   *
   * @param owner requesting object
   * @param ctx context
   * @param value for binding
   * @param type specific type (or any if null)
   */
  public BindingEvent(final Object owner, final WriteScope ctx,
      final Object value, final Class type) {
    super(owner);
    
    this.context = ctx;
    this.value   = value;
    this.type    = type;
  }
  
  /**
   * Get value
   *
   * @return value
   */
  public Object getValue() {
    return value;
  }
  
  /**
   * Get type
   *
   * @return object type
   */
  public Class getType() {
    return type;
  }
  
  /**
   * Check whether event has been consumed
   *
   * @return true if consumed
   */
  public boolean isConsumed() {
    return consumed;
  }
  
  /**
   * Set consumed status
   *
   * @param status to set
   */
  public void setConsumed(final boolean status) {
    this.consumed = status;
  }
  
  /**
   * Get assigned context
   *
   * @return context
   */
  public WriteScope getContext() {
    return context;
  }
  
  /**
   * Get target writer assigned to associated context
   *
   * @return writer
   */
  public XmlWriter getTarget() {
    // Not cached: if a child context later sets its own writer, this returns the new one.
    return context.getWriter();
  }
}
