/*
 * A no-op RealizerInjector: every apply method has an empty body, so graphs, nodes, edges and
 * config nodes passed in stay unchanged.
 */
package io.graphml.input;

import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;
import graphml.io.ConfigNode;

/**
 * Injector that does nothing.
 */
class DefaultSerializer implements RealizerInjector {

  /**
   * Shared instance; the class holds no state.
   */
  public static final DefaultSerializer INSTANCE = new DefaultSerializer();
  
  public void applyToGraph(Graph inst, String uri, DeserializationContext dc) {
  }
  
  public void applyToNode( Node inst, String uri, DeserializationContext dc) {
  }
  
  public void applyToEdge( Arc inst, String uri, DeserializationContext dc) {
  }

  public void applyMatcher( ConfigNode source, String uri, DeserializationContext dc){
  }
}
