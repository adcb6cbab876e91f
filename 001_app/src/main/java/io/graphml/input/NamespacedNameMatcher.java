package io.graphml.input;

import org.w3c.dom.Node;

/**
 * Matching deserializer that compares a namespace and an element name and/or a
 * processing instruction target.
 */
public abstract class NamespacedNameMatcher
        extends MatchingDeserializer {

  /**
   * Returns the namespace to be matched for the given element node.
   *
   * @param context the current context
   * @return the namespace.
   */
  public abstract String getNamespace(DeserializationContext context);

  /**
   * Returns the name to be matched for the given element node or
   * the target of the processing instruction.
   *
   * @param context the current context
   * @return the name or target.
   */
  public abstract String getName(DeserializationContext context);

  /**
   * Specifies whether this element handler can process text nodes.
   * <p>
   * This implementation always returns true.
   * </p>
   *
   * @param context the current Context
   * @return true
   */
  public boolean acceptsText(DeserializationContext context) {
    return true;
  }

  public boolean matches(final DeserializationRequest request) {
    final Node node = request.getNode();
    // A request without a node never matches.
    if (node != null) {
      DeserializationContext context = request.getContext();
      final String namespace = node.getNamespaceURI();
      final String expected = getNamespace(context);
      // The name check (skipped for non-element nodes when text is accepted) and the
      // namespace comparison, or the null check for expected, must both hold.
      return (acceptsText(context) && node.getNodeType() != Node.ELEMENT_NODE
              || node.getNodeName().equals(getName(context))) && (namespace != null
              ? namespace.equals(expected) : expected == null);
    }
    return false;
  }

}
