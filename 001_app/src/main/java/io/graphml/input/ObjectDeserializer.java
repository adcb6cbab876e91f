package io.graphml.input;

import org.w3c.dom.Node;

/**
 * Action/handler that delegates the detection of the result value to a
 * nested handler.
 *
 */
public class ObjectDeserializer
        extends AbstractParseContext {
  private DeserializeListener handler;
  private Class valueClass;
  private boolean passThrough;

  /**
   * Returns whether the specified node is used directly as source node.
   *
   * @return <code>false</code> if the first child is passed as source, if not
   * the specified node is kept as source of this deserialization
   * request.
   */
  public boolean isPassThrough() {
    return passThrough;
  }

  /**
   * Specifies whether the specified node is used directly as source node.
   *
   * @param passThrough <code>false</code> if the first child is passed as
   *                    source, if not the specified node is kept as source
   *                    of this deserialization request.
   */
  public void setPassThrough(final boolean passThrough) {
    this.passThrough = passThrough;
  }


  /**
   * Creates a new instance of this class without nested handler.
   */
  public ObjectDeserializer() {
    this(null);
  }

  /**
   * Creates a new instance of this class.
   *
   * @param handler the nested match handler
   */
  public ObjectDeserializer(final DeserializeListener handler) {
    this.handler = handler;
  }

  /**
   * Returns the nested match handler.
   *
   * @return nested handler.
   */
  public DeserializeListener getHandler() {
    return handler;
  }

  /**
   * Sets the nested handler.
   *
   * @param handler nested handler
   */
  public void setHandler(final DeserializeListener handler) {
    this.handler = handler;
  }

  /**
   * Returns the class that limits the result of this handler.
   *
   * @return value class
   */
  public Class getValueClass() {
    return valueClass;
  }

  /**
   * Sets the class that limits the result of this handler.
   *
   * @param valueClass value class
   */
  public void setValueClass(final Class valueClass) {
    this.valueClass = valueClass;
  }

  /**
   * Value class null means any result type is accepted.
   */
  protected Object readValue(final DeserializationContext context,
                             final Node node)
          throws DeserializationException {
    final Node source = selectContentNode(context, node);

    // A null source skips the handler and reaches the context, and DelegatingContext returns null
    // for a null parent.
    if (handler != null && source != null) {
      final DeserializationRequest request =
              new DeserializationRequest(this, context, source, valueClass);
      handler.handleDeserialize(request);
      // A handler that declines the node leaves the result unset, which fails here instead of
      // returning null.
      if (request.isResultSet()) {
        return request.getResult();
      } else {
        throw new DeserializeFailedException("Could not deserialize " + node);
      }
    }
    return context.deserialize(context, source, valueClass);
  }

  protected Node selectContentNode(
          final DeserializationContext context, final Node node)
          throws DeserializationException {

    // Pass-through hands over the node itself; otherwise the first non-blank child, which may be
    // null for an empty element.
    if (passThrough) {
      return node;
    }
    return DomNodes.findFirstContentNode(node);
  }
}
