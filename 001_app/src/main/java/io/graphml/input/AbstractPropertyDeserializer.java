package io.graphml.input;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import graphml.io.EventScope;

/**
 * Basis implentation for property deserialization handlers.
 */
public abstract class AbstractPropertyDeserializer
        implements
        DeserializationHandler {
  private Object value;
  private boolean applied;
  /**
   * Replaced by the constructor argument, so DEFAULT applies only when the no-arg constructor is
   * used.
   */
  private HandlerKey mode = HandlerKey.DEFAULT;
  private boolean enabled = true;
  /**
   * Null means unrestricted; getScopes fills it with ANY on first access.
   */
  private Set scopes;

  /**
   * Creates a new default instance of this class.
   */
  protected AbstractPropertyDeserializer() {
    this(HandlerKey.DEFAULT);
  }

  /**
   * Creates a new instance of this class.
   *
   * @param mode deserialization mode
   */
  protected AbstractPropertyDeserializer(final HandlerKey mode) {
    this.mode = mode;
  }

  /**
   * Returns whether the handler is enabled.
   *
   * @return enabled state
   */
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Sets the enabled state.
   *
   * @param enabled enabled state
   */
  public void setEnabled(final boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Returns the default value.
   *
   * @return default value
   */
  public Object getValue() {
    return value;
  }

  /**
   * Sets a new default value.
   *
   * @param value default value
   */
  public void setValue(final Object value) {
    this.value = value;
  }

  /**
   * Returns whether a default value has been specified in the source document.
   *
   * @return defined state
   */
  public boolean isApplied() {
    return applied;
  }

  /**
   * Sets whether a default value has been specified in the source document.
   *
   * @param applied defined state
   */
  public void setApplied(final boolean applied) {
    this.applied = applied;
  }


  /**
   * Returns the current deserialization mode for this handler.
   *
   * @return deserialization mode
   */
  public HandlerKey getMode() {
    return mode;
  }

  /**
   * Sets a new deserialization mode for this handler.
   *
   * @param mode deserialization mode
   */
  public void setMode(final HandlerKey mode) {
    this.mode = mode;
  }

  //==
  // Deserialization
  //==

  public void deserializeNode(final DeserializationContext context,
                              final Node node)
          throws DeserializationException {
    // Out-of-scope nodes are skipped silently; no value is read or assigned.
    if (isInScope(context)) {
      assignValue(context, context.getValue(), readValue(context, node));
    }
  }

  private boolean isInScope(final DeserializationContext context) {
    // Any set that contains ANY accepts every scope, as does a null set. Otherwise the scope bound
    // under CURRENT_SCOPE must be in the set, and a missing binding matches only if the set
    // contains null.
    if (scopes != null && !scopes.contains(EventScope.ANY)) {
      final EventScope scope =
              (EventScope) context.getBinding(DeserializationKeys.CURRENT_SCOPE);
      return scopes.contains(scope);
    }
    return true;
  }

  /**
   * Returns the current list with scopes.
   *
   * @return the current list with scopes.
   */
  public Set getScopes() {
    // Lazily creates a mutable set, so callers may add scopes to the returned set directly.
    if (scopes == null) {
      scopes = new HashSet();
      scopes.add(EventScope.ANY);
    }
    return scopes;
  }

  /**
   * Sets the acceptable scopes
   * (one of the scopes defined in {@link EventScope}).
   *
   * @param list the acceptable scopes
   * @see EventScope#ANY
   */
  public void setScopes(final Set list) {
    // Null is rejected; pass a set containing ANY to accept all scopes again.
    if (list == null) {
      throw new IllegalArgumentException("value must not be null");
    }
    scopes = list;
  }

  public void deserializeDefault(final DeserializationContext context,
                                 final Element element)
          throws DeserializationException {
    // A disabled handler leaves the earlier default and applied flag unchanged. The enabled flag
    // is checked only here, not in deserializeNode.
    if (enabled) {
      final String coreNamespace = getCoreNamespace(context);
      final Collection defaults =
              DomNodes.findChildElements(element, "default", coreNamespace);
      // Only the first matching default child is read; further ones are ignored. With no default
      // child, the applied flag keeps its previous value.
      if (defaults.size() > 0) {
        setValue(readValue(context, (Element) defaults.iterator().next()));
        setApplied(true);
      }
    }
  }

  private static String getCoreNamespace(final DeserializationContext context) {
    final Object object =
            context.getBinding(DeserializationKeys.GRAPHML_CORE_NAMESPACE);
    // A binding of any other type counts as no namespace, which then matches only elements without
    // a namespace.
    if (object instanceof String) {
      return (String) object;
    }
    return null;
  }

  /**
   * Returns the property value for the given node.
   *
   * @param context the current context
   * @param node    the property node
   * @return the property value
   * @throws io.graphml.input.DeserializationException on errors
   */
  protected abstract Object readValue(DeserializationContext context,
                                      Node node)
          throws DeserializationException;

  /**
   * Assigns the property value for the current object to the
   * current object.
   *
   * @param context the current context
   * @param oldValue the current object
   * @param value    the (new) value to apply
   * @throws io.graphml.input.DeserializationException on errors
   */
  protected abstract void assignValue(final DeserializationContext context,
                                      Object oldValue, Object value)
          throws DeserializationException;

  /**
   * Applies the default value for this property.
   *
   * @param context the current context
   * @throws io.graphml.input.DeserializationException on errors
   */
  public void applyCurrentValue(DeserializationContext context)
          throws DeserializationException {
    // A default is assigned only if one was actually read from the document and the current scope
    // is accepted.
    if (isApplied() && isInScope(context)) {
      assignValue(context, context.getValue(), getValue());
    }
  }

}
