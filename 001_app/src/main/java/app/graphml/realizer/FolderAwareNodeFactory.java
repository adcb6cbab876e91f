/*
 * Node and edge factory for GraphML reading that works with the graph's hierarchy when one exists.
 * Folder and group nodes are created through the hierarchy under the parent found on the
 * deserialization object stack, then receive the descriptor's realizer. Other nodes come from the
 * delegate and are reparented. Edges in a hierarchy are created by the hierarchy itself; without
 * one they come from the delegate. All results then pass through overridable apply hooks.
 */
package app.graphml.realizer;

import java.util.Collection;
import java.util.Iterator;

import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;
import graphml.io.ConfigNode;
import io.graphml.input.BooleanMap;
import io.graphml.input.DeserializationContext;
import io.graphml.input.RealizerFactory;
import app.overlay.ConnectionEnd;
import app.overlay.ConnectorBase;
import app.overlay.EditableValue;
import app.graph.group.GraphContext;

/**
 * Creates folder and group nodes in a hierarchical graph when the parsed data
 * marks a node as such; other nodes, edges and matchers come from a delegate factory.
 */
public class FolderAwareNodeFactory implements RealizerFactory {
  /**
   * Defaults to a DefaultNodeCreator when the no-argument constructor is used.
   */
  private RealizerFactory delegate;

  public RealizerFactory getDelegate() {
    return delegate;
  }


  public FolderAwareNodeFactory() {
    this(new DefaultNodeCreator());
  }


  public FolderAwareNodeFactory(RealizerFactory delegate) {
    this.delegate = delegate;
  }

  public Node createNodeRealizer(DeserializationContext dc) {
    Graph graph = dc.getGraph();
    GraphContext hm = GraphContext.of(graph);
    BooleanMap p = (BooleanMap) dc.getBinding(nodeClass == null ? (nodeClass = loadClass("z.w.g.z.n")) : nodeClass);
    // Without a hierarchy or a descriptor, every node comes from the delegate and no parent is
    // set.
    if (hm != null && p != null) {
      boolean folder = p.isTrue("y.io.graphml.input.CreationPropertyKeys.IS_FOLDER_NODE");
      boolean group = p.isTrue("y.io.graphml.input.CreationPropertyKeys.IS_GROUP_NODE");
      Node parent = findParentRealizer(dc);
      // The folder flag is checked first, so a node marked as both becomes a folder.
      if (folder) {
        Node node = parent == null ? hm.createFolder(graph) : hm.createFolder(parent);
        applyFolderRealizer(graph, node, p);
        return node;
      } else if (group) {
        Node node = parent == null ? hm.createGroup(graph) : hm.createGroup(parent);
        applyGroupRealizer(graph, node, p);
        return node;
      } else {
        // The delegate creates the node in the graph, and only afterwards is it moved under its
        // parent.
        Node node = getDelegate().createNodeRealizer(dc);
        if (parent != null) {
          hm.setParent(node, parent);
        }
        applyDefaultNodeSettings(graph, node, p);
        return node;
      }
    }
    Node node = getDelegate().createNodeRealizer(dc);
    // The descriptor may be null on this path, so overrides of applyDefaultNodeSettings must allow
    // for that.
    applyDefaultNodeSettings(graph, node, p);
    return node;
  }

  protected Node findParentRealizer(DeserializationContext dc) {
    Collection c = dc.getObjectStack();
    // Needs more than two stack entries and takes the second one in iteration order as the parent.
    // For example, a stack of three gives its second item, and a stack of two or fewer gives null,
    // so the node is created at the top level.
    if (c.size() > 2) {
      Iterator map = c.iterator();
      map.next();
      Node node = (Node) map.next();
      return node;
    }
    return null;
  }

  /**
   * Empty hook that subclasses can override to adjust nodes the delegate created.
   */
  protected void applyDefaultNodeSettings(Graph graph, Node node, BooleanMap descriptor) {
  }

  protected void applyFolderRealizer(Graph graph, Node node, BooleanMap descriptor) {
    applyRealizer(graph, node, descriptor);
  }

  protected void applyGroupRealizer(Graph graph, Node node, BooleanMap descriptor) {
    applyRealizer(graph, node, descriptor);
  }

  /**
   * Replaces the node's realizer only when the descriptor supplies one; otherwise the hierarchy's
   * realizer stays.
   */
  private void applyRealizer(Graph graph, Node node, BooleanMap descriptor) {
    ConnectionEnd r = (ConnectionEnd) descriptor.get("y.io.graphml.input.CreationPropertyKeys.REALIZER");
    if (r != null) {
      EditableValue eg = (EditableValue) graph;
      eg.setRealizer(node, r);
    }
  }

  public Arc createEdgeRealizer(DeserializationContext dc, Node source, ConfigNode sourceMatcher, Node target, ConfigNode targetMatcher) {
    Graph g = dc.getGraph();
    GraphContext hm = GraphContext.of(g);
    BooleanMap p = (BooleanMap) dc.getBinding(nodeClass == null ? (nodeClass = loadClass("z.w.g.z.n")) : nodeClass);
    Arc retValue;
    if (hm == null) {
      retValue = getDelegate().createEdgeRealizer(dc, source, sourceMatcher, target, targetMatcher);
    } else {
      // Inside a hierarchy the delegate and the matchers are bypassed, and the hierarchy creates
      // the edge.
      retValue = hm.createEdge(source, target);
    }
    applyEdgeRealizer(g, retValue, p);
    return retValue;
  }

  protected void applyEdgeRealizer(Graph graph, Arc edge, BooleanMap descriptor) {
    ConnectorBase r = descriptor == null ? null : (ConnectorBase) descriptor.get("y.io.graphml.input.CreationPropertyKeys.REALIZER");
    // A null descriptor or a realizer that is already the edge's own realizer leaves the edge
    // unchanged.
    if (r != null && r != ((EditableValue) graph).getRealizer(edge)) {
      EditableValue ge = (EditableValue) graph;
      ge.setEdgeRealizer(edge, r);
    }
  }

  public ConfigNode createNodeMatcher(DeserializationContext dc, Node realizer) {
    return delegate.createNodeMatcher(dc, realizer);
  }

  /**
   * Lazily resolved descriptor class, shared by node and edge creation.
   */
  static Class nodeClass;

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
