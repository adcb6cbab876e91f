package io.graphml.input;

import org.w3c.dom.Node;

/**
 * Basis handler for deserialization.
 * <p>
 * This handler indicates whether a certain handler instance is able to process
 * the input or not. The actual semantics depend on the handler implementations.
 * </p>
 *
 */
public abstract class MatchingDeserializer
        implements
        DeserializeListener {
  public MatchingDeserializer() {
  }

  public void handleDeserialize(final DeserializationRequest request)
          throws DeserializationException {
    // A non-matching handler leaves the request untouched, so the caller can see via isResultSet
    // that it declined.
    if (matches(request)) {
      // setResult enforces the request's expected type and throws IllegalArgumentException on a
      // mismatch.
      request.setResult(parseValue(request.getNode(), request.getContext()));
    }
  }

  public abstract Object parseValue(final Node node,
                                    final DeserializationContext context)
          throws DeserializationException;

  /**
   * Indicates whether this handler instance is intended to be used for
   * processing the given node.
   * <p>
   * Depending on the handler implementation, this can depend on the type of the
   * node or its contents.
   * </p>
   *
   * @return true if and only if this handler accepts the current node.
   */
  public abstract boolean matches(DeserializationRequest request);

}
