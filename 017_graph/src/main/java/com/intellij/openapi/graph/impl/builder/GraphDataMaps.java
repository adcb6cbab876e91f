/*
 * Keeps the bookkeeping that links graph-level Node and Edge handles to user objects of types N
 * and E, along with their comparable equality keys, display names, group descriptors, collapsed
 * edges and the set of dragged nodes. Object and equality data sit in Guava bidirectional maps, so
 * a caller can go from a user object back to its graph element; name and group data are one-way
 * maps. The removal and replacement methods assert write access through the shared action executor
 * and update every related map together. The getters return the live maps themselves, so changes
 * made through them are shared state. clearAll, also reached through dispose, empties everything.
 */
package com.intellij.openapi.graph.impl.builder;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.NodeGroupDescriptor;
import com.intellij.openapi.graph.builder.edges.CollapsedEdge;
import com.intellij.openapi.graph.threading.GraphActionExecutor;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class GraphDataMaps<N, E> {
  /**
   * Every assert method delegates to this executor, so thread and lock rules come from it rather
   * than from this class.
   */
  private final GraphActionExecutor myActionExecutor;

  @NotNull
  private final BiMap<Node, N> myNodeObjectDataMap = HashBiMap.create();

  @NotNull
  private final BiMap<Edge, E> myEdgeObjectDataMap = HashBiMap.create();

  @NotNull
  private final BiMap<Node, ComparableNode> myNodeEqualityDataMap = HashBiMap.create();

  @NotNull
  private final BiMap<Edge, ComparableEdge> myEdgeEqualityDataMap = HashBiMap.create();

  @NotNull
  private final Map<Node, String> myNodeNameDataMap = new HashMap<>();

  @NotNull
  private final Map<Edge, String> myEdgeNameDataMap = new HashMap<>();

  @NotNull
  private final Map<Node, NodeGroupDescriptor> myNodeGroupDataMap = new HashMap<>();

  @NotNull
  private final BiMap<Edge, CollapsedEdge> myCollapsedEdgeDataMap = HashBiMap.create();

  /**
   * Keyed by the user edge object E, not by the graph Edge, so lookups must go through
   * myEdgeObjectDataMap first.
   */
  @NotNull
  private final Map<E, CollapsedEdge> myEdgeObjects2ParentCollapsedEdgesMap = new HashMap<>();

  /**
   * Only clearAll touches this set; removeNode and removeNodes leave dragged nodes in place.
   */
  @NotNull
  private final Set<Node> myDraggedNodesList = new HashSet<>();

  public GraphDataMaps(GraphActionExecutor actionExecutor) {
    myActionExecutor = actionExecutor;
  }

  public void assertGraphThread() {
    myActionExecutor.assertGraphThread();
  }

  public void assertReadAccess() {
    myActionExecutor.assertReadAccess();
  }

  public void assertWriteAccess() {
    myActionExecutor.assertWriteAccess();
  }

  public GraphActionExecutor getActionExecutor() {
    return myActionExecutor;
  }

  @NotNull
  public BiMap<Node, N> getNodeObjectDataBiMap() {
    assertReadAccess();
    return myNodeObjectDataMap;
  }

  @NotNull
  public BiMap<Edge, E> getEdgeObjectDataBiMap() {
    assertReadAccess();
    return myEdgeObjectDataMap;
  }

  /**
   * Unlike the two getters above, this one and the getters below return their maps without
   * asserting read access.
   */
  @NotNull
  public BiMap<Node, ComparableNode> getNodeEqualityDataMap() {
    return myNodeEqualityDataMap;
  }

  @NotNull
  public BiMap<Edge, ComparableEdge> getEdgeEqualityDataMap() {
    return myEdgeEqualityDataMap;
  }

  @NotNull
  public Map<Node, String> getNodeNameDataMap() {
    return myNodeNameDataMap;
  }

  @NotNull
  public Map<Edge, String> getEdgeNameDataMap() {
    return myEdgeNameDataMap;
  }

  @NotNull
  public Map<Node, NodeGroupDescriptor> getGroupNodeDataMap() {
    return myNodeGroupDataMap;
  }

  @NotNull
  public Map<Edge, CollapsedEdge> getCollapsedEdgeDataMap() {
    return myCollapsedEdgeDataMap;
  }

  @NotNull
  public Map<E, CollapsedEdge> getEdgeObjects2ParentCollapsedEdgesMap() {
    return myEdgeObjects2ParentCollapsedEdgesMap;
  }

  @NotNull
  public Set<Node> getDraggedNodesList() {
    return myDraggedNodesList;
  }

  public void replaceEdge(final @NotNull E edgeObject, final @NotNull Edge edgeToReplace) {
    assertWriteAccess();  // BiMap map operations requires Write lock

    // Finds the current graph edge through the inverse view; each old entry must be removed before
    // the new put, because a Guava BiMap put throws when the value is already bound to a different
    // key.
    final Edge edge = myEdgeObjectDataMap.inverse().get(edgeObject);
    myEdgeObjectDataMap.remove(edge);
    myEdgeObjectDataMap.put(edgeToReplace, edgeObject);

    final ComparableEdge equalityEdge = myEdgeEqualityDataMap.get(edge);
    myEdgeEqualityDataMap.remove(edge);
    myEdgeEqualityDataMap.put(edgeToReplace, equalityEdge);

    // The name map is a plain HashMap, so it has no such constraint; it is rekeyed the same way to
    // keep all three maps aligned.
    final String edgeName = myEdgeNameDataMap.get(edge);
    myEdgeNameDataMap.remove(edge);
    myEdgeNameDataMap.put(edgeToReplace, edgeName);
  }

  /**
   * Removes the node from the object, equality, name and group maps; the inverse BiMap views drop
   * their entries at the same time.
   */
  public void removeNode(final @NotNull Node node) {
    assertWriteAccess();
    myNodeObjectDataMap.remove(node);
    myNodeEqualityDataMap.remove(node);
    myNodeNameDataMap.remove(node);
    myNodeGroupDataMap.remove(node);
  }

  public void removeNodes(final @NotNull Collection<Node> nodes) {
    assertWriteAccess();
    // Each contains call costs whatever the passed collection's lookup costs, once per entry in
    // each of the four maps.
    myNodeObjectDataMap.entrySet().removeIf(entry -> nodes.contains(entry.getKey()));
    myNodeEqualityDataMap.entrySet().removeIf(entry -> nodes.contains(entry.getKey()));
    myNodeNameDataMap.entrySet().removeIf(entry -> nodes.contains(entry.getKey()));
    myNodeGroupDataMap.entrySet().removeIf(entry -> nodes.contains(entry.getKey()));
  }

  public void removeEdge(final @NotNull Edge edge) {
    assertWriteAccess();

    if (myEdgeObjectDataMap.containsKey(edge) && myEdgeObjects2ParentCollapsedEdgesMap.containsKey(myEdgeObjectDataMap.get(edge))) {
      // Membership is tested by reference (==), so only the collapsed member whose original edge
      // is this very object is dropped.
      myEdgeObjects2ParentCollapsedEdgesMap.get(myEdgeObjectDataMap.get(edge)).getEdges().removeIf(e -> e.getOriginalEdge() == myEdgeObjectDataMap.get(edge));
      myEdgeObjects2ParentCollapsedEdgesMap.remove(myEdgeObjectDataMap.get(edge));
    }
    myEdgeObjectDataMap.remove(edge);
    myEdgeEqualityDataMap.remove(edge);
    myEdgeNameDataMap.remove(edge);
    myCollapsedEdgeDataMap.remove(edge);
  }

  public void removeEdges(final @NotNull Collection<Edge> edges) {
    assertWriteAccess();

    for (Map.Entry<E, CollapsedEdge> entry : myEdgeObjects2ParentCollapsedEdgesMap.entrySet()) {
      entry.getValue().getEdges().removeIf(e -> edges.contains(myEdgeObjectDataMap.inverse().get(e.getOriginalEdge())));
    }
    // keys here are edge objects, so look up their graph edges before the edge map is cleaned
    myEdgeObjects2ParentCollapsedEdgesMap.entrySet().removeIf(entry -> edges.contains(myEdgeObjectDataMap.inverse().get(entry.getKey())));

    myEdgeObjectDataMap.entrySet().removeIf(entry -> edges.contains(entry.getKey()));
    myEdgeEqualityDataMap.entrySet().removeIf(entry -> edges.contains(entry.getKey()));
    myEdgeNameDataMap.entrySet().removeIf(entry -> edges.contains(entry.getKey()));
    myCollapsedEdgeDataMap.entrySet().removeIf(entry -> edges.contains(entry.getKey()));
  }

  /**
   * Empties every map listed here, including myEdgeObjects2ParentCollapsedEdgesMap.
   */
  public void clearAll() {
    myNodeObjectDataMap.clear();
    myEdgeObjectDataMap.clear();
    myNodeEqualityDataMap.clear();
    myEdgeEqualityDataMap.clear();
    myNodeNameDataMap.clear();
    myEdgeNameDataMap.clear();
    myNodeGroupDataMap.clear();
    myCollapsedEdgeDataMap.clear();
    myEdgeObjects2ParentCollapsedEdgesMap.clear();
    myDraggedNodesList.clear();
  }

  public void dispose() {
    // Disposal only empties the maps, and clearAll asserts no lock.
    clearAll();
  }
}
