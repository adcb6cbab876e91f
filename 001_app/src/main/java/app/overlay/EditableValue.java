package app.overlay;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.config.CopyFactory;
import app.geom.Distance;
import app.geom.Rect;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.GraphEvent;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.group.GraphContext;
import app.layout2.GraphSource;
import app.layout2.LayoutContext;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;
import app.layout2.Polyline;
import app.layout2.Vertex;

/**
 * The graph of the view: every node has a {@link ConnectionEnd} that says where it is and how it
 * looks, every edge a {@link ConnectorBase}. The graph knows the views that show it, keeps the
 * selection (in the realizers), and batches changes between beginUpdate and endUpdate.
 */
public class EditableValue extends LayoutGraph {
   private final Map nodeRealizers = new HashMap();
   private final Map edgeRealizers = new HashMap();
   private ConnectionEnd defaultNodeRealizer = new NodeRealizer();
   private ConnectorBase defaultEdgeRealizer = new PolylineConnector();
   private final List views = new ArrayList();
   private Coordinate currentView;
   private final List graph2DListeners = new ArrayList();
   private final List selectionListeners = new ArrayList();
   private final List drawables = new ArrayList();
   private GraphContext context;
   private History history;
   private CopyFactory copyFactory;
   private URL url;
   private int updateDepth;
   private boolean updatePending;
   private int lockDepth;
   private Object selectionSettings = new SelectionOptions();

   public EditableValue() {
   }

   /** A copy of the given graph with copies of its realizers. */
   public EditableValue(EditableValue source) {
      defaultNodeRealizer = source.defaultNodeRealizer.copy();
      defaultEdgeRealizer = source.defaultEdgeRealizer.copy();
      Map map = new HashMap();
      for (NodeIterator it = source.nodes(); it.hasCurrent(); it.next()) {
         Node n = it.getFirst();
         map.put(n, createNode(source.getRealizer(n).copy()));
      }
      for (ArcIterator it = source.edges(); it.hasCurrent(); it.next()) {
         Arc a = it.getNode();
         createEdge((Node) map.get(a.getSource()), (Node) map.get(a.getTarget()), source.getRealizer(a).copy());
      }
   }

   /** Which kinds of items the selection box takes. */
   public static final class SelectionOptions {
      private boolean edgesSelectable = true;

      public boolean isEdgesSelectable() {
         return edgesSelectable;
      }

      public void setEdgesSelectable(boolean b) {
         edgesSelectable = b;
      }
   }

   // --- LayoutGraph -------------------------------------------------------------

   protected CopyFactory createRenderer() {
      return new CloningFactory();
   }

   protected LayoutContext createCache() {
      return new LabelLayoutHandler(this);
   }

   public NodeLayout getNodeBox(Node node) {
      return getRealizer(node);
   }

   public Polyline getEdgePoints(Arc edge) {
      return getRealizer(edge).asPolyline();
   }

   public GraphSource[] getChildNodes(Node node) {
      ConnectionEnd r = getRealizer(node);
      GraphSource[] labels = new GraphSource[r.getLabelCount()];
      for (int i = 0; i < labels.length; i++)
         labels[i] = r.getLabel(i);
      return labels;
   }

   public Vertex[] getEdgeArray(Arc edge) {
      ConnectorBase r = getRealizer(edge);
      Vertex[] labels = new Vertex[r.getLabelCount()];
      for (int i = 0; i < labels.length; i++)
         labels[i] = r.getLabel(i);
      return labels;
   }

   public Node toNodeRef(GraphSource label) {
      return label instanceof CanvasLabel ? ((CanvasLabel) label).getHostItem() : null;
   }

   public Arc toEdgeRef(Vertex label) {
      return label instanceof EdgeLabel ? ((EdgeLabel) label).getArc() : null;
   }

   // --- creation ----------------------------------------------------------------

   public Node createNode() {
      return super.createNode();
   }

   /** Creates a node with the given realizer. */
   public Node createNode(ConnectionEnd r) {
      Node n = super.createNode();
      setRealizer(n, r);
      return n;
   }

   /** Creates a node with a copy of the default realizer, at the given place with the given label. */
   public Node createNode(double x, double y, double w, double h, String label) {
      ConnectionEnd r = defaultNodeRealizer.copy();
      r.setFrame(x, y, w, h);
      if (label != null)
         r.setLabelText(label);
      return createNode(r);
   }

   public Node createNode(double cx, double cy, String label) {
      ConnectionEnd r = defaultNodeRealizer.copy();
      r.setCenter(cx, cy);
      if (label != null)
         r.setLabelText(label);
      return createNode(r);
   }

   public Node createDefaultNode() {
      return createNode(defaultNodeRealizer.copy());
   }

   public Node addNode() {
      return createDefaultNode();
   }

   public Node createNodeAt(double x, double y) {
      Node n = createDefaultNode();
      getRealizer(n).setLocation(x, y);
      return n;
   }

   public Arc createEdge(Node s, Node t, ConnectorBase r) {
      Arc a = super.createEdge(s, t);
      setRealizer(a, r);
      return a;
   }

   public Arc addEdge(Node s, Node t, ConnectorBase r) {
      return createEdge(s, t, r);
   }

   public Arc connect(Node s, Node t, ConnectorBase r) {
      return createEdge(s, t, r);
   }

   public Arc createDefaultEdge(Node s, Node t) {
      return createEdge(s, t, defaultEdgeRealizer.copy());
   }

   public void setNodeBounds(Node n, double w, double h) {
      getRealizer(n).setSize(w, h);
   }

   public void setSize(Node n, int w, int h) {
      getRealizer(n).setSize(w, h);
   }

   /** Makes realizers for new nodes and edges of this graph: copies of its default realizers. */
   public final class RealizerFactory {
      public ConnectorBase createConnector() {
         return defaultEdgeRealizer.copy();
      }

      public ConnectorBase getDefaultRealizer() {
         return defaultEdgeRealizer.copy();
      }

      public ConnectionEnd createRealizer() {
         return defaultNodeRealizer.copy();
      }
   }

   private final RealizerFactory realizerFactory = new RealizerFactory();

   public RealizerFactory getFactory() {
      return realizerFactory;
   }

   public RealizerFactory getRealizerFactory() {
      return realizerFactory;
   }

   // --- realizers -----------------------------------------------------------------

   public ConnectionEnd getDefaultNodeRealizer() {
      return defaultNodeRealizer;
   }

   public void setDefaultNodeRealizer(ConnectionEnd r) {
      defaultNodeRealizer = r;
   }

   public ConnectorBase getDefaultEdgeRealizer() {
      return defaultEdgeRealizer;
   }

   public void setDefaultEdgeRealizer(ConnectorBase r) {
      defaultEdgeRealizer = r;
   }

   /** The realizer of the node; a node without one gets a copy of the default realizer. */
   public ConnectionEnd getRealizer(Node n) {
      ConnectionEnd r = (ConnectionEnd) nodeRealizers.get(n);
      if (r == null) {
         r = defaultNodeRealizer.copy();
         r.setNode(n);
         nodeRealizers.put(n, r);
      }
      return r;
   }

   public ConnectorBase getRealizer(Arc a) {
      ConnectorBase r = (ConnectorBase) edgeRealizers.get(a);
      if (r == null) {
         r = defaultEdgeRealizer.copy();
         r.setEdge(a);
         edgeRealizers.put(a, r);
      }
      return r;
   }

   /** Gives the node a new realizer; the old one is detached. */
   public void setRealizer(Node n, ConnectionEnd r) {
      ConnectionEnd old = (ConnectionEnd) nodeRealizers.put(n, r);
      if (old != null && old != r)
         old.setNode(null);
      r.setNode(n);
      for (ArcIterator it = n.newEdgeCursor(); it.hasCurrent(); it.next())
         getRealizer(it.getNode()).markDirty();
      updateViews();
   }

   public void setRealizer(Arc a, ConnectorBase r) {
      ConnectorBase old = (ConnectorBase) edgeRealizers.put(a, r);
      if (old != null && old != r)
         old.setEdge(null);
      r.setEdge(a);
      updateViews();
   }

   public ConnectionEnd getConnectionEnd(Node n) { return getRealizer(n); }
   public ConnectionEnd getNodeEnd(Node n) { return getRealizer(n); }
   public ConnectionEnd getNodeEntry(Node n) { return getRealizer(n); }
   public ConnectionEnd getEndFor(Node n) { return getRealizer(n); }
   public ConnectionEnd getEnd(Node n) { return getRealizer(n); }
   public ConnectionEnd endOf(Node n) { return getRealizer(n); }
   public ConnectionEnd dataOf(Node n) { return getRealizer(n); }
   public ConnectionEnd itemOf(Node n) { return getRealizer(n); }
   public ConnectionEnd cellOf(Node n) { return getRealizer(n); }
   public ConnectionEnd getNodeElement(Node n) { return getRealizer(n); }
   public ConnectionEnd getElement(Node n) { return getRealizer(n); }
   public ConnectionEnd getPortsOf(Node n) { return getRealizer(n); }
   public ConnectionEnd boxOf(Node n) { return getRealizer(n); }
   public ConnectorBase getConnector(Arc a) { return getRealizer(a); }
   public ConnectorBase connectorOf(Arc a) { return getRealizer(a); }
   public ConnectorBase getEdgeConnector(Arc a) { return getRealizer(a); }
   public ConnectorBase getArcEntry(Arc a) { return getRealizer(a); }
   public ConnectorBase dataOf(Arc a) { return getRealizer(a); }
   public ConnectorBase edgeOf(Arc a) { return getRealizer(a); }
   public ConnectorBase regionOf(Arc a) { return getRealizer(a); }
   public ConnectorBase ownerOf(Arc a) { return getRealizer(a); }
   public ConnectorBase getEdgeStyle(Arc a) { return getRealizer(a); }
   public ConnectorBase getEdgeLabel(Arc a) { return getRealizer(a); }

   public void setEndpoint(Node n, ConnectionEnd r) { setRealizer(n, r); }
   public void setEnd(Node n, ConnectionEnd r) { setRealizer(n, r); }
   public void setEndpoint(Arc a, ConnectorBase r) { setRealizer(a, r); }
   public void setConnector(Arc a, ConnectorBase r) { setRealizer(a, r); }
   public void setEdgeRealizer(Arc a, ConnectorBase r) { setRealizer(a, r); }

   /** A realizer's box changed: the edges at its node are rerouted and the views repainted. */
   void nodeBoundsChanged(ConnectionEnd r) {
      Node n = r.getNode();
      if (n != null && n.getGraph() == this)
         for (ArcIterator it = n.newEdgeCursor(); it.hasCurrent(); it.next())
            getRealizer(it.getNode()).markDirty();
      updateViews();
   }

   void edgeChanged(ConnectorBase r) {
      updateViews();
   }

   // --- geometry ----------------------------------------------------------------

   public double getX(Node n) { return getRealizer(n).getX(); }
   public double getY(Node n) { return getRealizer(n).getY(); }
   public double xOf(Node n) { return getRealizer(n).getX(); }
   public double yOf(Node n) { return getRealizer(n).getY(); }
   public double targetXOf(Node n) { return getRealizer(n).getWidth(); }
   public double targetYOf(Node n) { return getRealizer(n).getHeight(); }

   public Distance distanceOf(Node n) {
      ConnectionEnd r = getRealizer(n);
      return new Distance(r.getCenterX(), r.getCenterY());
   }

   public Rect nodeBounds(Node n) {
      ConnectionEnd r = getRealizer(n);
      return new Rect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
   }

   public Rect arcBounds(Arc a) {
      Rectangle2D b = getRealizer(a).getBounds();
      return new Rect(b.getX(), b.getY(), b.getWidth(), b.getHeight());
   }

   public Distance startPoint(Arc a) {
      java.awt.geom.Point2D p = getRealizer(a).getStartPoint();
      return new Distance(p.getX(), p.getY());
   }

   public Distance endPoint(Arc a) {
      java.awt.geom.Point2D p = getRealizer(a).getEndPoint();
      return new Distance(p.getX(), p.getY());
   }

   /** Moves the source port of the edge so that it lies at the given point. */
   public void placeSource(Arc a, Distance p) {
      ConnectionEnd s = getRealizer(a.getSource());
      getRealizer(a).getSourceLocator().setLocation(p.getX() - s.getBaseX(), p.getY() - s.getBaseY());
   }

   public void placeTarget(Arc a, Distance p) {
      ConnectionEnd t = getRealizer(a.getTarget());
      getRealizer(a).getTargetLocator().setLocation(p.getX() - t.getBaseX(), p.getY() - t.getBaseY());
   }

   /** Recomputes the paths of the edges, e.g. after their ends changed. */
   public void updateEdges(ArcIterator arcs) {
      for (arcs.rewind(); arcs.hasCurrent(); arcs.next())
         getRealizer(arcs.getNode()).updateGeometry();
   }

   /** Moves the edge to new end nodes, as one undo step. */
   public void reattach(Arc a, Node s, Node t) {
      getHistory().record(new EdgeEndpointEdit(this, a));
      changeEdge(a, s, t);
   }

   /** The bounds of all nodes and edges, as an integer rectangle. */
   public Rectangle getBounds() {
      return computeBounds();
   }

   public Rectangle bounds() {
      return getBounds();
   }

   /** The bounds of the graph's painting (painted layers of the graph's own override getBounds with it). */
   public Rectangle computeBounds() {
      return getBoundingBox().getBounds();
   }

   public Rectangle2D getShape() {
      return getBoundingBox();
   }

   /** The exact bounds of all realizers and their labels; empty at the origin without nodes. */
   public Rectangle2D getBoundingBox() {
      Rectangle2D.Double r = new Rectangle2D.Double(0, 0, -1, -1);
      for (NodeIterator it = nodes(); it.hasCurrent(); it.next())
         getRealizer(it.getFirst()).calcBounds(r);
      for (ArcIterator it = edges(); it.hasCurrent(); it.next())
         getRealizer(it.getNode()).extendBounds(r);
      if (r.width < 0)
         r.setFrame(0, 0, 0, 0);
      return r;
   }

   /** The topmost node containing the point, or null. */
   public Node nodeAt(double x, double y) {
      Node hit = null;
      for (NodeIterator it = nodes(); it.hasCurrent(); it.next())
         if (getRealizer(it.getFirst()).contains(x, y))
            hit = it.getFirst();
      return hit;
   }

   // --- labels ------------------------------------------------------------------

   public String getLabelText(Node n) {
      return getRealizer(n).getLabelText();
   }

   public String getLabel(Node n) {
      return getLabelText(n);
   }

   public String labelOf(Node n) {
      return getLabelText(n);
   }

   public String getLabelText(Arc a) {
      return getRealizer(a).getText();
   }

   public void setLabelText(Node n, String text) {
      getRealizer(n).setLabelText(text);
   }

   public void setLabel(Node n, String text) {
      setLabelText(n, text);
   }

   public void setValueAt(Node n, String text) {
      setLabelText(n, text);
   }

   public void setLabel(Arc a, String text) {
      getRealizer(a).setLabel(text);
   }

   // --- selection -----------------------------------------------------------------

   public boolean isSelected(Node n) { return getRealizer(n).isSelected(); }
   public boolean isNodeSelected(Node n) { return isSelected(n); }
   public boolean hasNodeSelection(Node n) { return isSelected(n); }
   public boolean isNodeFlagged(Node n) { return isSelected(n); }
   public boolean isNodeHighlighted(Node n) { return isSelected(n); }
   public boolean isSelected(Arc a) { return getRealizer(a).isSelected(); }
   public boolean hasEdgeSelection(Arc a) { return isSelected(a); }
   public boolean isArcFlagged(Arc a) { return isSelected(a); }
   public boolean isArcHighlighted(Arc a) { return isSelected(a); }
   public boolean isSelected(Bend b) { return b.isSelected(); }
   public boolean isSelected(ModelElement l) { return l.isSelected(); }
   public boolean isSelected(NodePort p) { return p.isSelected(); }

   public void setSelected(Node n, boolean s) { getRealizer(n).setSelected(s); }
   public void setSelected(Arc a, boolean s) { getRealizer(a).setSelected(s); }
   public void setSelected(Bend b, boolean s) { b.setSelected(s); }
   public void setSelected(NodePort p, boolean s) { p.setSelected(s); selectionChanged(p); }

   public void setSelected(ModelElement l, boolean s) {
      l.setSelected(s);
      selectionChanged(l);
   }

   public void setLabelSelected(ModelElement l, boolean s) {
      setSelected(l, s);
   }

   /** Selects or deselects a node, an edge, a bend, a label or a port. */
   public void setSelected(Object item, boolean s) {
      if (item instanceof Node)
         setSelected((Node) item, s);
      else if (item instanceof Arc)
         setSelected((Arc) item, s);
      else if (item instanceof Bend)
         setSelected((Bend) item, s);
      else if (item instanceof ModelElement)
         setSelected((ModelElement) item, s);
      else if (item instanceof NodePort)
         setSelected((NodePort) item, s);
   }

   /** Nodes, edges, bends, labels and ports may be selected unless locked. */
   public boolean isSelectable(Node n) { return lockDepth == 0 && n.getGraph() == this; }
   public boolean isSelectableNode(Node n) { return isSelectable(n); }
   public boolean canSelect(Node n) { return isSelectable(n); }
   public boolean selectable(Node n) { return isSelectable(n); }
   public boolean isSelectable(Bend b) { return lockDepth == 0; }
   public boolean isSelectable(ModelElement l) { return lockDepth == 0 && l.isVisible(); }
   public boolean isSelectable(NodePort p) { return lockDepth == 0; }

   /** Whether the bend lies on an edge of this graph. */
   public boolean contains(Bend b) { return b.getElement() != null && b.getElement().getGraph() == this; }

   public Bundle getSelectedNodes() {
      Bundle b = new Bundle();
      for (NodeIterator it = nodes(); it.hasCurrent(); it.next())
         if (isSelected(it.getFirst()))
            b.add(it.getFirst());
      return b;
   }

   public NodeIterator selectedNodes() {
      return getSelectedNodes().newCursor();
   }

   public NodeIterator getSelection() {
      return selectedNodes();
   }

   public NodeList getSelectedEdges() {
      NodeList l = new NodeList();
      for (ArcIterator it = edges(); it.hasCurrent(); it.next())
         if (isSelected(it.getNode()))
            l.add(it.getNode());
      return l;
   }

   public ArcIterator selectedEdges() {
      return getSelectedEdges().listCursor();
   }

   public ArcIterator selectedArcs() {
      return selectedEdges();
   }

   public boolean isSelectionEmpty() {
      return getSelectedNodes().isEmpty() && getSelectedEdges().isEmpty() && selectedBends().isEmpty();
   }

   /** The selected bends of all edges. */
   public Edge selectedBends() {
      Edge l = new Edge();
      for (ArcIterator it = edges(); it.hasCurrent(); it.next())
         for (BendCursor c = getRealizer(it.getNode()).bendCursor(); c.hasCurrent(); c.next())
            if (c.bend().isSelected())
               l.add(c.bend());
      return l;
   }

   public NodeEdgeIterator getElements() {
      return selectedBends().createPathMode();
   }

   /** Selects exactly the given nodes' set: the cursor's nodes are selected. */
   public void select(NodeIterator nodes) {
      for (nodes.rewind(); nodes.hasCurrent(); nodes.next())
         setSelected(nodes.getFirst(), true);
   }

   public void setSelection(NodeIterator nodes) {
      select(nodes);
   }

   public void setSelection(ArcIterator arcs) {
      for (arcs.rewind(); arcs.hasCurrent(); arcs.next())
         setSelected(arcs.getNode(), true);
   }

   public void selectCursor(ArcIterator arcs, boolean s) {
      for (arcs.rewind(); arcs.hasCurrent(); arcs.next())
         setSelected(arcs.getNode(), s);
   }

   /** Deselects all nodes, edges, bends, labels and ports. */
   public void clearSelection() {
      beginUpdate();
      try {
         for (NodeIterator it = nodes(); it.hasCurrent(); it.next()) {
            ConnectionEnd r = getRealizer(it.getFirst());
            r.setSelected(false);
            for (int i = 0; i < r.getLabelCount(); i++)
               r.getLabel(i).setSelected(false);
            for (int i = 0; i < r.getPortCount(); i++)
               r.getPort(i).setSelected(false);
         }
         for (ArcIterator it = edges(); it.hasCurrent(); it.next()) {
            ConnectorBase r = getRealizer(it.getNode());
            r.setSelected(false);
            for (int i = 0; i < r.getLabelCount(); i++)
               r.getLabel(i).setSelected(false);
            for (BendCursor c = r.bendCursor(); c.hasCurrent(); c.next())
               c.bend().setSelected(false);
         }
      } finally {
         endUpdate();
      }
   }

   public void deselectAll() {
      clearSelection();
   }

   public SelectionOptions getSelectionOptions() {
      return (SelectionOptions) selectionSettings;
   }

   public void addSelectionListener(SelectionListener l) {
      selectionListeners.add(l);
   }

   public void removeSelectionListener(SelectionListener l) {
      selectionListeners.remove(l);
   }

   public void setListener(SelectionListener l) {
      addSelectionListener(l);
   }

   /** An item's selection state changed: the listeners hear of it and the views repaint. */
   void selectionChanged(Object item) {
      SelectionEvent e = new SelectionEvent(this, item);
      for (int i = 0; i < selectionListeners.size(); i++)
         ((SelectionListener) selectionListeners.get(i)).onGraph2DSelectionEvent(e);
      updateViews();
   }

   // --- property events -------------------------------------------------------------

   public void addGraph2DListener(Graph2DListener l) {
      graph2DListeners.add(l);
   }

   public void removeGraph2DListener(Graph2DListener l) {
      graph2DListeners.remove(l);
   }

   /** Tells the listeners that a property of an item changed. */
   public void notifyChange(Object item, String property, Object oldValue, Object newValue) {
      ValueChangedEvent e = new ValueChangedEvent(this, item, property, oldValue, newValue);
      for (int i = 0; i < graph2DListeners.size(); i++)
         ((Graph2DListener) graph2DListeners.get(i)).onGraph2DEvent(e);
   }

   /** A label of the older kind joined a node of this graph. */
   public void attachElement(NodeElement l) {
      updateViews();
   }

   // --- views -------------------------------------------------------------------

   public void registerView(Coordinate v) {
      if (!views.contains(v))
         views.add(v);
      if (currentView == null)
         currentView = v;
   }

   public void removeView(Coordinate v) {
      views.remove(v);
      if (currentView == v)
         currentView = views.isEmpty() ? null : (Coordinate) views.get(0);
   }

   public Iterator getViews() {
      return new ArrayList(views).iterator();
   }

   public Coordinate getCurrentView() {
      return currentView;
   }

   /** The view that shows this graph now, as algorithms see it; null if there is none. */
   public LayoutHost getData() {
      return currentView;
   }

   public void setCurrentView(Coordinate v) {
      if (v != null)
         registerView(v);
      currentView = v;
   }

   public void setView(Coordinate v) {
      setCurrentView(v);
   }

   public void setPanel(Coordinate v) {
      setCurrentView(v);
   }

   /** The view that shows this graph now, as the export writers save and restore it. */
   public Coordinate getState() {
      return currentView;
   }

   public void restoreState(Coordinate v) {
      currentView = v;
   }

   /** Repaints all views, or marks the repaint for the end of the current update. */
   public void updateViews() {
      if (updateDepth > 0) {
         updatePending = true;
         return;
      }
      for (int i = 0; i < views.size(); i++)
         ((Coordinate) views.get(i)).updateView();
   }

   public void refresh() { updateViews(); }
   public void flush() { updateViews(); }
   public void refreshView() { updateViews(); }
   public void repaint() { updateViews(); }
   public void notifyListeners() { updateViews(); }

   /** Starts a batch of changes; views repaint once at the matching endUpdate. */
   public void beginUpdate() {
      updateDepth++;
      fireGraphEvent(GraphEvent.PRE_EVENT, null);
   }

   public void endUpdate() {
      if (updateDepth <= 0)
         return;
      fireGraphEvent(GraphEvent.POST_EVENT, null);
      if (--updateDepth == 0 && updatePending) {
         updatePending = false;
         updateViews();
      }
   }

   /** Starts a batch of changes of the given nodes: undo puts them back as they are now. */
   public void beginEdit(NodeIterator nodes) {
      backupRealizers(nodes);
      beginUpdate();
   }

   public void beginChange() { beginUpdate(); }
   public void endChange() { endUpdate(); }
   public void beginEdit() { beginUpdate(); }
   public void endEdit() { endUpdate(); }
   public void begin() { beginUpdate(); }
   public void commit() { endUpdate(); }
   public void beginTransaction() { beginUpdate(); }
   public void endTransaction() { endUpdate(); }

   /** Locks the selection while an algorithm runs. */
   public void lock() {
      lockDepth++;
   }

   public void unlock() {
      if (lockDepth > 0)
         lockDepth--;
   }

   // --- undo --------------------------------------------------------------------

   /** The undo support of this graph, created on first use. */
   public History getHistory() {
      if (history == null)
         history = new History(this);
      return history;
   }

   /** Copies the realizers of the given nodes so that undo can put them back. */
   public void backupRealizers(NodeIterator nodes) {
      getHistory().backupRealizers(nodes);
   }

   /** Copies the realizers of all nodes and edges so that undo can put them back. */
   public void backupRealizers() {
      History h = getHistory();
      h.beginCompound();
      try {
         h.backupRealizers(nodes());
         h.backupRealizers(edges());
      } finally {
         h.endCompound();
      }
   }

   public void prepareMove(NodeIterator nodes) { backupRealizers(nodes); }
   /** Opens an undo step for a change of the whole graph (a layout, say): one undo puts all realizers back. */
   public void beginUndo() { backupRealizers(); }
   public void beginUndoEdit() { getHistory().beginCompound(); }
   public void endUndoEdit() { getHistory().endCompound(); }

   // --- hierarchy -----------------------------------------------------------------

   public GraphContext getGraphContext() {
      return context;
   }

   public GraphContext getContext() { return context; }
   public GraphContext getHierarchy() { return context; }

   public void setContext(GraphContext c) {
      context = c;
   }

   public void attachContext(GraphContext c) {
      setContext(c);
   }

   public boolean isGroupNode(Node n) {
      return context != null && context.isGroupNode(n);
   }

   // --- copies and data -------------------------------------------------------------

   public CopyFactory getCopyFactory() {
      if (copyFactory == null)
         copyFactory = createRenderer();
      return copyFactory;
   }

   public CopyFactory createCopyFactory() {
      return createRenderer();
   }

   public Attributes getDataProvider(Object key) {
      return getAttribute(key);
   }

   public void addDataProvider(Object key, Attributes data) {
      setAttribute(key, data);
   }

   public void put(Object key, Attributes data) {
      setAttribute(key, data);
   }

   public void remove(Object key) {
      removeAttribute(key);
   }

   public int size() {
      return nodeCount();
   }

   public URL getUrl() {
      return url;
   }

   public URL getDocumentUrl() {
      return url;
   }

   public void setUrl(URL u) {
      url = u;
   }

   // --- drawables ---------------------------------------------------------------

   /** Something painted with the graph, such as a moving preview. */
   public void attach(Paintable d) {
      drawables.add(d);
      updateViews();
   }

   public void detach(Paintable d) {
      drawables.remove(d);
      updateViews();
   }

   public List getDrawables() {
      return drawables;
   }
}
