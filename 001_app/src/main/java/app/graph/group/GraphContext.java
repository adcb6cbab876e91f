package app.graph.group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import app.config.IntMaps;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.GraphEvent;
import app.graph.GraphListener;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeMap;
import app.overlay.EditableValue;

/**
 * The grouping of a graph: group nodes contain other nodes of the same graph, folder nodes stand
 * for an inner graph of their own. Every node has a parent, a group node or null at the top; every
 * inner graph has the folder node it belongs to. Listeners hear of the changes as view events.
 */
public class GraphContext {
   public static boolean assertionsDisabled;
   public static boolean debugFlag;

   /** The context of each managed graph. */
   private static final Map contexts = new WeakHashMap();

   private final Graph root;
   private final Set graphs = new HashSet();
   private final Map parent = new HashMap();
   private final Set groups = new HashSet();
   private final Map innerGraphs = new HashMap();
   private final Map owners = new HashMap();
   private final Map edgeData = new HashMap();
   private final Map realEnds = new HashMap();
   private final Map savedOwners = new HashMap();
   private final List listeners = new ArrayList();
   private final IntMap insetsMap = IntMaps.newMap();
   private final IntMap paddingMap = IntMaps.newMap();
   private final IntMap overrideMap = IntMaps.newMap();
   private final Map weights = new HashMap();
   private final Map keys = new HashMap();
   private int modCount;

   public GraphContext(Graph root) {
      this.root = root;
      manage(root);
   }

   public GraphContext(EditableValue root) {
      this((Graph) root);
   }

   /** Tells the context's listeners of nodes added to and removed from its graphs, and of batches. */
   private final GraphListener graphListener = new GraphListener() {
      public void onGraphEvent(GraphEvent e) {
         if (e.getType() == GraphEvent.NODE_CREATED)
            fire((byte) 0, e.getGraph(), e.getSource());
         else if (e.getType() == GraphEvent.NODE_REMOVING)
            fire((byte) 1, e.getGraph(), e.getSource());
         else if (e.getType() == GraphEvent.PRE_EVENT)
            fire((byte) 10, e.getGraph(), null);
         else if (e.getType() == GraphEvent.POST_EVENT)
            fire((byte) 11, e.getGraph(), null);
      }
   };

   private void manage(Graph g) {
      if (graphs.add(g))
         g.addGraphListener(graphListener);
      contexts.put(g, this);
      if (g instanceof EditableValue)
         ((EditableValue) g).setContext(this);
   }

   // --- lookup ------------------------------------------------------------------

   /** The context that manages the graph, or null. */
   public static GraphContext of(Graph g) {
      if (g instanceof EditableValue && ((EditableValue) g).getGraphContext() != null)
         return ((EditableValue) g).getGraphContext();
      return g == null ? null : (GraphContext) contexts.get(g);
   }

   public static GraphContext of(EditableValue g) {
      return of((Graph) g);
   }

   public static GraphContext forGraph(Graph g) {
      return of(g);
   }

   public static GraphContext forGraph(EditableValue g) {
      return of((Graph) g);
   }

   public static GraphContext contextOf(EditableValue g) {
      return of((Graph) g);
   }

   static int getModCount(GraphContext c) {
      return c.modCount;
   }

   /** True if a node of the graph is selected. */
   public static boolean hasSelection(EditableValue g) {
      return g.selectedNodes().hasCurrent();
   }

   public static void refreshAll(GraphContext c) {
      c.modCount++;
      c.fire(ViewEvent.TYPE_LAYOUT_CHANGED, null, null);
   }

   public Graph getGraph() { return root; }
   public Graph getRootGraph() { return root; }
   public Graph getRootNode() { return root; }

   public boolean managesGraph(Graph g) {
      return graphs.contains(g);
   }

   public boolean containsNode(Node n) {
      return n.getGraph() != null && graphs.contains(n.getGraph());
   }

   public boolean hasNode(Node n) {
      return containsNode(n);
   }

   public boolean containsArc(Arc a) {
      return a.getGraph() != null && graphs.contains(a.getGraph());
   }

   public boolean isInserted(Node n) {
      return n.getGraph() != null;
   }

   public Graph graphOf(Node n) {
      return n.getGraph();
   }

   // --- listeners -----------------------------------------------------------------

   public void addListener(ViewEventListener l) {
      listeners.add(l);
   }

   public void removeListener(ViewEventListener l) {
      listeners.remove(l);
   }

   public void dispatchEvent(ViewEvent e) {
      Object[] ls = listeners.toArray();
      for (int i = 0; i < ls.length; i++)
         ((ViewEventListener) ls[i]).onViewEvent(e);
   }

   private void fire(byte type, Object target, Object data) {
      dispatchEvent(new ViewEvent(this, type, target, data));
   }

   // --- the tree ------------------------------------------------------------------

   /** The group node of the node, or the folder node whose inner graph holds it. */
   public Node getParent(Node n) {
      Node p = (Node) parent.get(n);
      return p != null || n.getGraph() == root ? p : getNodeOf(n.getGraph());
   }

   public Node parentOf(Node n) { return getParent(n); }
   public Node getParentNode(Node n) { return getParent(n); }
   public Node groupOf(Node n) { return getParent(n); }
   public Node nextNode(Node n) { return getParent(n); }

   public Node groupOf(Object item) {
      return item instanceof Node ? getParent((Node) item) : null;
   }

   /** Moves the node into the group; null moves it to the top of its graph. */
   public void setParent(Node n, Node group) {
      if (group != null && !groups.contains(group))
         groups.add(group);
      Object old = getParent(n);
      if (old == null)
         old = n.getGraph();
      if (group == null)
         parent.remove(n);
      else
         parent.put(n, group);
      modCount++;
      fire(ViewEvent.TYPE_NODE_CHANGED, old, new Bundle(n));
   }

   public void link(Node child, Node group) { setParent(child, group); }
   public void detach(Node n) { setParent(n, null); }

   public void setGroup(Bundle nodes, Node group) {
      for (NodeIterator it = nodes.newCursor(); it.hasCurrent(); it.next())
         setParent(it.getFirst(), group);
   }

   public void attachBundle(Bundle nodes, Node group) {
      setGroup(nodes, group);
   }

   /** The nodes whose parent is the given node (null: the top-level nodes of the root graph). */
   public Bundle getChildrenList(Node n) {
      Bundle b = new Bundle();
      Graph g = n == null ? root : n.getGraph();
      if (g == null)
         return b;
      for (NodeIterator it = g.nodes(); it.hasCurrent(); it.next())
         if (parent.get(it.getFirst()) == n)
            b.add(it.getFirst());
      return b;
   }

   public NodeIterator getChildren(Node n) { return getChildrenList(n).newCursor(); }
   public NodeIterator childrenOf(Node n) { return getChildren(n); }
   public NodeIterator childIterator(Node n) { return getChildren(n); }
   public NodeIterator nodeIterator(Node n) { return getChildren(n); }

   public int getDepth(Node n) {
      int d = 0;
      for (Node p = getParent(n); p != null; p = getParent(p))
         d++;
      return d;
   }

   /** True if the node lies in the group, directly or further down. */
   public boolean isInside(Node n, Node group) {
      for (Node p = getParent(n); p != null; p = getParent(p))
         if (p == group)
            return true;
      return false;
   }

   /**
    * The path from the root graph to the node's parent, as the tree model shows it; for a graph,
    * the path to the folder node that holds it.
    */
   public Object[] pathTo(Object item) {
      if (item instanceof Graph)
         return item == root || getNodeOf((Graph) item) == null ? new Object[] {root} : pathTo(getNodeOf((Graph) item), true);
      List path = new ArrayList();
      if (item instanceof Node) {
         for (Node p = getParent((Node) item); p != null; p = getParent(p))
            path.add(0, p);
      }
      path.add(0, root);
      return path.toArray();
   }

   /** The path to the item, with the item itself at its end when inclusive. */
   public Object[] pathTo(Object item, boolean inclusive) {
      Object[] p = pathTo(item);
      if (!inclusive || item instanceof Graph || item == root)
         return p;
      Object[] q = new Object[p.length + 1];
      System.arraycopy(p, 0, q, 0, p.length);
      q[p.length] = item;
      return q;
   }

   /** The innermost graph that holds both graphs, through folder nodes. */
   public Graph commonGroup(Graph a, Graph b) {
      Set above = new HashSet();
      for (Graph g = a; g != null; g = getParentGraph(g))
         above.add(g);
      for (Graph g = b; g != null; g = getParentGraph(g))
         if (above.contains(g))
            return g;
      return root;
   }

   public Graph rootGroup() {
      return root;
   }

   // --- group and folder nodes ----------------------------------------------------

   public boolean isGroupNode(Node n) {
      return groups.contains(n);
   }

   public boolean hasGroup(Node n) {
      return isGroupNode(n);
   }

   public boolean isFolderNode(Node n) {
      return innerGraphs.containsKey(n);
   }

   public boolean isExpanded(Node n) {
      return isGroupNode(n);
   }

   public void mark(Node n) {
      groups.add(n);
      modCount++;
   }

   public void removeGroup(Node n) {
      groups.remove(n);
      for (Iterator it = new ArrayList(parent.keySet()).iterator(); it.hasNext(); ) {
         Node c = (Node) it.next();
         if (parent.get(c) == n)
            parent.put(c, getParent(n));
      }
      modCount++;
   }

   public Iterator iterateNodes() {
      return new ArrayList(groups).iterator();
   }

   public Node createGroup(Graph g) {
      Node n = g instanceof EditableValue ? ((EditableValue) g).createDefaultNode() : g.createNode();
      mark(n);
      return n;
   }

   public Node createGroup(Node group) {
      Node n = createGroup(group.getGraph());
      setParent(n, group);
      return n;
   }

   /** A new group node beside the given nodes, in the group of the first of them. */
   public Node createNodeFor(Bundle nodes) {
      Node first = nodes.firstNode();
      Node group = getParent(first);
      return group != null ? createGroup(group) : createGroup(first.getGraph());
   }

   /** A folder node with an empty inner graph of its own. */
   public Node createFolder(Graph g) {
      Node n = g instanceof EditableValue ? ((EditableValue) g).createDefaultNode() : g.createNode();
      Graph inner = g instanceof EditableValue ? new EditableValue() : new Graph();
      innerGraphs.put(n, inner);
      owners.put(inner, n);
      manage(inner);
      return n;
   }

   public Node createFolder(Node group) {
      Node n = createFolder(group.getGraph());
      setParent(n, group);
      return n;
   }

   public Graph getChildGraph(Node n) { return (Graph) innerGraphs.get(n); }
   public Graph getInnerGraph(Node n) { return getChildGraph(n); }
   public Graph getSubgraph(Node n) { return getChildGraph(n); }
   public boolean hasChildGraph(Node n) { return innerGraphs.containsKey(n); }
   public boolean hasInnerGraph(Node n) { return hasChildGraph(n); }
   public boolean hasSubgraph(Node n) { return hasChildGraph(n); }

   public void detachChildGraph(Node n) {
      Graph g = (Graph) innerGraphs.remove(n);
      if (g != null) {
         owners.remove(g);
         graphs.remove(g);
      }
   }

   /** The folder node whose inner graph this is; null for the root graph. */
   public Node getNodeOf(Graph g) {
      return (Node) owners.get(g);
   }

   public Node getNodeOf(EditableValue g) { return getNodeOf((Graph) g); }
   public Node nodeFor(EditableValue g) { return getNodeOf((Graph) g); }
   public Node getRootNode(Graph g) { return getNodeOf(g); }
   public Node getRootNode(EditableValue g) { return getNodeOf((Graph) g); }

   public Graph getParentGraph(Graph g) {
      Node n = getNodeOf(g);
      return n == null ? null : n.getGraph();
   }

   /** The folder node that stands for the node in the graph above, or the node itself. */
   public Node resolve(Node n) {
      Node folder = getNodeOf(n.getGraph());
      return folder == null ? n : folder;
   }

   public Node counterpart(Node n) {
      Graph inner = getChildGraph(n);
      return inner == null ? null : inner.firstNode();
   }

   public boolean allowsSelection(Node n) {
      return n.getGraph() != null;
   }

   public boolean isSelectable(Node n) {
      return allowsSelection(n);
   }

   public boolean isLocked(Node n) {
      return false;
   }

   public boolean isLocked(EditableValue g) {
      return !managesGraph(g);
   }

   /** Selects the given nodes of the graph. */
   public void applySelection(EditableValue g, Bundle nodes) {
      g.select(nodes.newCursor());
   }

   public void applySelection(Bundle nodes) {
      for (NodeIterator it = nodes.newCursor(); it.hasCurrent(); it.next())
         if (it.getFirst().getGraph() instanceof EditableValue)
            ((EditableValue) it.getFirst().getGraph()).setSelected(it.getFirst(), true);
   }

   public void add(Node n) {
      manage(n.getGraph());
   }

   public void deleteNode(Node n) {
      savedOwners.put(n, n.getGraph());
      n.getGraph().removeNode(n);
   }

   public void removeNode(Node n) {
      deleteNode(n);
   }

   public Graph savedOwnerOf(Node n) {
      return (Graph) savedOwners.get(n);
   }

   public void restoreOwner(Node n, Graph g) {
      if (n.getGraph() == null && g != null)
         g.reInsertNode(n);
   }

   public void restoreGroup(Node n) {
      mark(n);
   }

   // --- edges between groups --------------------------------------------------------

   public Arc createEdge(Node s, Node t) {
      Graph g = s.getGraph();
      return g instanceof EditableValue ? ((EditableValue) g).createDefaultEdge(s, t) : g.createEdge(s, t);
   }

   static TreePathNode treeNodeOf(GraphContext c, Graph g) {
      return new TreePathNode(c, g, c.getNodeOf(g));
   }

   /** The nodes the edge really connects, when they were recorded, else null. */
   static EdgeEnds endsOf(GraphContext c, Arc a) {
      Node[] e = (Node[]) c.realEnds.get(a);
      return e == null ? null : new EdgeEnds(e[0], e[1]);
   }

   /** Records the nodes the edge really connects, where it is drawn to their folder nodes. */
   public void attachEnds(Arc a, Node realSource, Node realTarget) {
      realEnds.put(a, new Node[] { realSource, realTarget });
   }

   public void addEdge(Arc a, Node s, Node t) {
      attachEnds(a, s, t);
   }

   public void setEnds(Arc a, Node s, Node t) {
      attachEnds(a, s, t);
   }

   public Node getRealSource(Arc a) {
      Node[] e = (Node[]) realEnds.get(a);
      return e == null ? a.getSource() : e[0];
   }

   public Node getRealTarget(Arc a) {
      Node[] e = (Node[]) realEnds.get(a);
      return e == null ? a.getTarget() : e[1];
   }

   public Node sourceOf(Arc a) { return getRealSource(a); }
   public Node targetOf(Arc a) { return getRealTarget(a); }
   public Node tailOf(Arc a) { return getRealSource(a); }
   public Node headOf(Arc a) { return getRealTarget(a); }

   public boolean isDirected(Arc a) {
      return true;
   }

   public boolean isInterEdge(Arc a) {
      return realEnds.containsKey(a);
   }

   public boolean isTracked(Arc a) {
      return realEnds.containsKey(a) || edgeData.containsKey(a);
   }

   /** The group the edge's source is drawn to: its real source, or the folder standing for it. */
   public Node getSourceGroup(Arc a) {
      return resolve(getRealSource(a));
   }

   public Node getTargetGroup(Arc a) {
      return resolve(getRealTarget(a));
   }

   public Map getEdgeData(Arc a) {
      Map m = (Map) edgeData.get(a);
      if (m == null) {
         m = new HashMap();
         edgeData.put(a, m);
      }
      return m;
   }

   public Map getInterEdgeData(Arc a) {
      return getEdgeData(a);
   }

   public boolean hasEdgeData(Arc a) {
      return edgeData.containsKey(a);
   }

   public boolean hasPorts(Arc a) {
      Map m = (Map) edgeData.get(a);
      return m != null && (m.containsKey("sourcePort") || m.containsKey("targetPort"));
   }

   public String getSourceName(Arc a) {
      Map m = (Map) edgeData.get(a);
      return m == null ? null : (String) m.get("sourcePort");
   }

   public String getTargetName(Arc a) {
      Map m = (Map) edgeData.get(a);
      return m == null ? null : (String) m.get("targetPort");
   }

   // --- data for layouts ------------------------------------------------------------

   public Attributes getInsetsMap() { return insetsMap; }
   public Attributes getPaddingMap() { return paddingMap; }
   public Attributes getOverrideMap() { return overrideMap; }

   /**
    * The node's weight, 1 until a caller sets the returned value; a node of weight 0 does not count
    * as expanded when the group state is saved.
    */
   public UnitFloat getWeight(Node n) {
      UnitFloat w = (UnitFloat) weights.get(n);
      if (w == null) {
         w = new UnitFloat();
         w.setValue(1.0F);
         weights.put(n, w);
      }
      return w;
   }
   public Map keyMap() { return keys; }
   public Map sourceMap() { return realEnds; }
   public Map targetMap() { return owners; }

   static Map nodeMap(GraphContext c) {
      return c.parent;
   }

   public String toString() {
      return "GraphContext[" + graphs.size() + " graphs, " + groups.size() + " groups]";
   }
}
