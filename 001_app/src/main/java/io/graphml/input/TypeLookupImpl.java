package io.graphml.input;

import java.util.Map;

import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;
import graphml.io.ConfigNode;

/**
 * Resolves node types, edge types and matchers from the maps held by the factory; every lookup
 * reads the factory's current maps at call time.
 */
class TypeLookupImpl implements TypeLookup {


  private final ParameterSetFactory factory;

  /**
   * Private, so outside this class instances come only through the AccessMarker constructor.
   */
  private TypeLookupImpl(ParameterSetFactory factory) {
    this.factory = factory;
  }

  /**
   * Returns null when no node descriptor is registered for typeId; the context is not consulted.
   */
  public Node findTypeDescriptor(final DeserializationContext context, final String typeId) {
    return (Node) ParameterSetFactory.getNodeDescriptors(factory).get(typeId);
  }

  public Graph getGraph(final DeserializationContext context, final String graphId) {
    //always the graph of the current context
    return context.getGraph();
  }


  /**
   * Matchers are stored per node descriptor, then per graph id, so the type must resolve first.
   */
  public ConfigNode findMatcher(final DeserializationContext context, final String typeId, final String graphId) {
    //get the matchers registered for the node type
    final Map matcherMap = (Map) ParameterSetFactory.getMatchers(factory).get(findTypeDescriptor(context, typeId));

    // Null when the type has no matcher map or the map has no entry for graphId.
    return matcherMap == null ? null : (ConfigNode) matcherMap.get(graphId);
  }

  /**
   * Returns the edge descriptor registered for the given type name.
   * @param context the current context
   * @param typeRef the type name
   * @return the edge descriptor or null if none is registered
   */
  public Arc findEdgeDescriptor(final DeserializationContext context, final String typeRef) {
    // Looks up edge types by name alone, independent of the context.
    return (Arc) ParameterSetFactory.getEdgeDescriptors(factory).get(typeRef);
  }

  /**
   * The marker argument only selects this package-visible constructor and is otherwise ignored.
   */
  TypeLookupImpl(ParameterSetFactory factory, AccessMarker marker) {
    this(factory);
  }

}
