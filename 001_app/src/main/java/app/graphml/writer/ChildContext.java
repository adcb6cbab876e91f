package app.graphml.writer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.graph.Graph;
import graphml.io.TypedValueMap;

/**
 * Child context
 */
public class ChildContext implements WriteScope {
  
  /** Local entries */
  private final Collection entries;
  
  /** Parent context */
  private final WriteScope parent;
  
  /** Local value */
  private final Object value;
  
  /** Local stash mapping */
  private Map map;
  
  /** Local type bindings */
  private TypedValueMap resolver;
  
  /** Local writer */
  private XmlWriter writer;
  
  /** Local scope */
  private Graph scope;
  
  /**
   * Constructor
   *
   * @param parent context
   * @param value for new scope
   */
  public ChildContext(final WriteScope parent,
      final Object value) {
    
    this.parent = parent;
    this.value  = value;
    
    // The new value goes first, so getChildren lists the newest value at index 0 and then the
    // parent's children, the nearest first.
    List list = new ArrayList(parent.getChildren().size() + 1);
    
    list.add(0, value);
    list.addAll(parent.getChildren());
    this.entries = list;
    
    // Only a Graph value opens a new scope; any other value leaves getScope falling through to the
    // parent.
    if (value instanceof Graph) {
      this.scope = (Graph) value;
    }
  }
  
  /**
   * Constructor sharing the parent's value and children
   *
   * @param parent context
   */
  public ChildContext(final WriteScope parent) {
    
    this.parent  = parent;
    this.value   = parent.getRootValue();
    // Shares the parent's collection rather than copying it, so this context adds no entry of its
    // own.
    this.entries = parent.getChildren();
  }
  
  /**
   * Resolve type
   *
   * @param type to resolve
   * @return value or null if unbound
   */
  public Object getByClass(final Class type) {
    
    // Local bindings shadow the parent's; a type bound locally to null cannot hide a parent
    // binding, since a null lookup falls through.
    if (null != resolver) {
      Object value = resolver.getValue(type);
      if (null != value) {
        return value;
      }
    }
    
    return parent.getByClass(type);
  }
  
  /**
   * Bind instance to a certain type
   *
   * @param type for later resolver
   * @param value to associate
   */
  public void bind(final Class type, 
      final Object value) {
    
    if (null == resolver) {
      resolver = new TypedValueMap();
    }
    
    resolver.putValue(type, value);
  }
  
  /**
   * Unbind type
   *
   * @param type for later resolver
   */
  public void unbind(final Class type) {
    
    // Unbinding only removes the local entry, so a parent binding for the same type becomes
    // visible again.
    if (null != resolver) {
      resolver.removeValue(type);
    }
  }
  
  /**
   * Get children
   *
   * @return children
   */
  public Collection getChildren() {
    return Collections.unmodifiableCollection(entries);
  }
  
  /**
   * Get root value
   *
   * @return bound root value
   */
  public Object getRootValue() {
    return value;
  }
  
  /**
   * Get listener registry from parent
   *
   * @return registry or null
   */
  public ListenerRegistry getListenerRegistry() {
    return parent.getListenerRegistry();
  }
  
  /**
   * Get parent context
   *
   * @return context
   */
  public WriteScope getParent() {
    return parent;
  }
  
  /**
   * Get local writer
   *
   * @return writer
   */
  public XmlWriter getWriter() {
    return (null == writer ? parent.getWriter() : writer);
  }
  
  /**
   * Set local writer
   *
   * @param writer to use for output
   */
  public void setWriter(final XmlWriter writer) {
    this.writer = writer;
  }
  
  /**
   * Get scope
   *
   * @return scope or null
   */
  public Graph getScope() {
    return (null != scope ? scope : parent.getScope());
  }
  
  /**
   * Lookup mapping
   *
   * @param key for mapping
   * @return stored object or null
   */
  public Object lookup(final Object key) {
    
    // A null stored value is treated as absent and the lookup continues up to the parent.
    if (null != map) {
      Object item = map.get(key);
      if (null != item) {
        return item;
      }
    }
    
    return parent.lookup(key);
  }
  
  /**
   * Dispatch value
   *
   * @param value for event
   * @throws WriteException if value cannot be dispatched
   */
  public void dispatch(final Object value) 
      throws WriteException {
       
    dispatch(this, value, null);
  }
  
  /**
   * Dispatch value from specific context
   *
   * @param ctx to dispatch
   * @param value for event
   * @param type object type
   * @throws WriteException if value cannot be dispatched
   */
  public void dispatch(final WriteScope ctx, final Object value,
      final Class type) throws WriteException {
        
    // Dispatch is always handed up unchanged, so the context passed in, not this one, is the one
    // the listener sees.
    parent.dispatch(ctx, value, type);
  }
  
  /**
   * Store object
   *
   * @param key for mapping
   * @param value to store
   */
  public void store(final Object key, final Object value) {
    
    if (null == map) {
      map = new HashMap();
    }
    
    map.put(key, value);
  }
  
  /**
   * Evict object
   *
   * @param key to remove
   */
  public void evict(final Object key) {
    
    if (null != map) {
      map.remove(key);
    }
  }
}
