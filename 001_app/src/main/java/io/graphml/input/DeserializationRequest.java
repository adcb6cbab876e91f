package io.graphml.input;

import java.util.EventObject;

import org.w3c.dom.Node;

/**
 * Request object for deserialization processes.
 * <p/>
 * Each request is related to a DOM Node (element or attribute node) and the
 * current state/processing context.
 * <p/>
 * The source ({@link org.w3c.dom.Node node}) and destination (
 * {@link io.graphml.input.DeserializationContext context}) of this request are
 * immutable.
 * <p/>
 * The result (if any) of the current deserialization request must be specified
 * with {@link io.graphml.input.DeserializationRequest#setResult(Object)}.
 *
 */
public final class DeserializationRequest extends EventObject {
  private final DeserializationContext context;
  private final Node node;
  private final Class type;

  private Object result;
  private boolean resultSet;

  /**
   * Creates a new instance of this class.
   *
   * @param source  source
   * @param context current context
   * @param node    current node
   */
  public DeserializationRequest(final Object source,
                                final DeserializationContext context,
                                final Node node) {
    this(source, context, node, null);
  }

  /**
   * Creates a new instance of this class.
   *
   * @param source  source
   * @param context current context
   * @param node    current node
   * @param type    expected return type for the result
   */
  public DeserializationRequest(final Object source,
                                final DeserializationContext context,
                                final Node node, final Class type) {
    super(source);
    this.context = context;
    this.node = node;
    this.type = type;
  }

  /**
   * Returns the requested result class.
   *
   * @return result class instance
   */
  public Class getType() {
    return type;
  }

  /**
   * Returns the result of this deserialization request or null if the request
   * is not yet applied or no result could be deserialized.
   *
   * @return result
   */
  public Object getResult() {
    return result;
  }

  /**
   * Sets the result of this deserialization request.
   *
   * @param value result to set.
   */
  public void setResult(final Object value) {
    // Only non-null values are type-checked; null is accepted for any expected type.
    if (type != null && value != null) {
      if (!type.isInstance(value)) {
        throw new IllegalArgumentException(
                "Value needs to be of type " + type + ", but encountered "
                        + value.getClass());
      }
    }
    // A rejected value leaves both the result and the flag unchanged.
    result = value;
    setResultSet(true);
  }

  /**
   * Returns whether the deserialization process produced a result.
   *
   * @return result state
   */
  public boolean isResultSet() {
    return resultSet;
  }

  /**
   * Sets whether the deserialization process has a result.
   *
   * @param resultSet result state
   */
  public void setResultSet(final boolean resultSet) {
    // Clearing the flag keeps the stored result, so getResult may still return a value.
    this.resultSet = resultSet;
  }

  /**
   * Returns the current context for this request
   *
   * @return context
   */
  public DeserializationContext getContext() {
    return context;
  }

  /**
   * Returns the current node for this request.
   *
   * @return node
   */
  public Node getNode() {
    return node;
  }
}
