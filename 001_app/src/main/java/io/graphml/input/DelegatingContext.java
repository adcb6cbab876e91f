package io.graphml.input;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

import app.graph.Graph;
import graphml.io.TypedValueMap;

/**
 * Child scope over another context; overrides, bindings and the graph set here shadow the
 * delegate's, and anything not set falls through to it.
 */
public class DelegatingContext implements DeserializationContext {
  private final DeserializationContext delegate;
  private final Object value;
  private final Collection objectStack;
  private Map bindings;
  private TypedValueMap overrides;
  private Graph graph;

  /**
   * Creates a new instance of this class with the specified delegate.
   *
   * @param delegate the delegate to forward binding and current values
   * @param value    the value to override
   */
  public DelegatingContext(final DeserializationContext delegate, final Object value) {
    this.delegate = delegate;
    this.value = value;
    // The new value goes first so the stack reads innermost scope first; a stack of size 2 becomes
    // size 3.
    final List objects = new ArrayList(delegate.getObjectStack().size() + 1);
    objects.add(0, value);
    objects.addAll(delegate.getObjectStack());

    this.objectStack = objects;
    // A Graph value also becomes the current graph of this scope and its children.
    if (value instanceof Graph) {
      graph = (Graph) value;
    }
  }

  /**
   * Creates a new instance of this class with the specified delegate.
   *
   * @param delegate    the delegate to forward binding and current values
   */
  public DelegatingContext(final DeserializationContext delegate) {
    this.delegate = delegate;
    this.value = delegate.getValue();
    // Shares the delegate's value and stack; only bindings and overrides differ on this level.
    this.objectStack = delegate.getObjectStack();
  }

  public DeserializationContext getDelegate() {
    return delegate;
  }


  public Object getByClass(final Class type) {
    if (overrides != null) {
      final Object object = overrides.getValue(type);
      // A null override counts as absent and falls through to the delegate.
      if (object != null) {
        return object;
      }
    }
    if (type == DelegatingContext.class) {
      return this;
    }
    return delegate.getByClass(type);
  }

  public void setOverride(final Class type, final Object object) {
    if (overrides == null) {
      overrides = new TypedValueMap();
    }
    overrides.putValue(type, object);
  }

  public void removeOverride(final Class type) {
    if (overrides != null) {
      overrides.removeValue(type);
    }
  }

  public Collection getObjectStack() {
    // Read-only view; the stack can change only through new contexts.
    return Collections.unmodifiableCollection(objectStack);
  }

  public Object getValue() {
    return value;
  }

  public ParseEventMulticaster getRegistry() {
    return delegate.getRegistry();
  }

  public Graph getGraph() {
    return graph != null ? graph: delegate.getGraph();
  }

  public Object getBinding(final Object key) {
    if (bindings != null) {
      Object object = bindings.get(key);
      // Binding a key to null cannot hide the delegate's value; use a distinct marker object
      // instead.
      if (object != null) {
        return object;
      }
    }
    return delegate.getBinding(key);
  }

  /**
   * Sets a binding for the given key on the current level.
   *
   * @param key    key
   * @param object object
   */
  public void putBinding(final Object key, final Object object) {
    if (bindings == null) {
      bindings = new HashMap();
    }
    bindings.put(key, object);
  }

  public void removeBinding(final Object key) {
    if (bindings != null) {
      bindings.remove(key);
    }
  }

  public Object deserialize(final DeserializationContext context, final Node parent, final Class type)
          throws DeserializationException {
    // A null parent yields null without reaching the delegate.
    if (parent != null) {
      return delegate.deserialize(context, parent, type);
    }
    return null;
  }

  public Object deserialize(final Node parent) throws DeserializationException {
    // Passes this context, so nested handlers see this level's bindings and value.
    return deserialize(this, parent, null);
  }
}
