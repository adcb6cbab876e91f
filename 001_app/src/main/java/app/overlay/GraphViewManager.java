package app.overlay;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;
import javax.swing.AbstractAction;
import javax.swing.Action;

import app.config.CopyFactory;
import app.config.GraphCopier;
import app.geom.Distance;
import app.graph.Arc;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.group.GraphContext;

/**
 * The clipboard of the views of a view holder: copy puts the selected nodes and the edges between
 * them into the clipboard graph, cut also removes them, paste copies the clipboard graph into the
 * graph of the current view, moved to the paste location (the next paste goes 20 units further),
 * into a group node as the policy says (0 none, 1 the group under the location, 2 the nearest
 * group). Listeners hear "empty" and "selectionEmpty".
 */
public class GraphViewManager {
   /** Paste into no group. */
   public static final byte POLICY_NONE = 0;
   /** Paste into the group node under the paste location. */
   public static final byte POLICY_GROUP_AT_LOCATION = 1;
   /** Paste into the group node nearest to the paste location. */
   public static final byte POLICY_NEAREST_GROUP = 2;

   private final ViewHolder holder;
   private final EditableValue clipboard = new EditableValue();
   private final PropertyChangeSupport support = new PropertyChangeSupport(this);
   private final GraphChangeListener graphListener = new GraphChangeListener(this);
   private final EventForwarder selectionListener = new EventForwarder(this);
   private LayoutHost currentView;
   private EditableValue registered;
   private CopyFactory factory;
   private boolean empty = true;
   private boolean selectionEmpty = true;
   private byte policy = POLICY_NONE;
   /** Where the clipboard's content lay when it was copied. */
   private double originX;
   private double originY;

   public GraphViewManager(ViewHolder holder) {
      this.holder = holder;
      holder.setView(new CurrentViewListener(this));
      currentView = holder.getView();
      if (currentView != null)
         addView(currentView);
   }

   // --- views -------------------------------------------------------------------

   static ViewHolder viewHolderOf(GraphViewManager m) {
      return m.holder;
   }

   static boolean hasView(GraphViewManager m) {
      return m.currentView != null;
   }

   static LayoutHost currentView(GraphViewManager m) {
      return m.currentView;
   }

   static void setCurrentView(GraphViewManager m, LayoutHost view) {
      m.currentView = view;
   }

   public void addView(LayoutHost view) {
      if (view instanceof Coordinate)
         ((Coordinate) view).addPropertyChangeListener("Graph2D", graphListener);
      if (view != null)
         register(view.getLayoutContext());
      update();
   }

   public void removeView(LayoutHost view) {
      if (view instanceof Coordinate)
         ((Coordinate) view).removePropertyChangeListener("Graph2D", graphListener);
      if (view != null)
         unregister(view.getLayoutContext());
   }

   void register(EditableValue graph) {
      if (graph == null)
         return;
      registered = graph;
      graph.addSelectionListener(selectionListener);
   }

   void unregister(EditableValue graph) {
      if (graph != null)
         graph.removeSelectionListener(selectionListener);
      if (registered == graph)
         registered = null;
   }

   /** The graph of the current view. */
   public EditableValue getEditor() {
      return currentView == null ? null : currentView.getLayoutContext();
   }

   public EditableValue getGraph() {
      return getEditor();
   }

   /** Tells the listeners whether the current view's selection became empty or not. */
   public void update() {
      boolean old = selectionEmpty;
      EditableValue g = getEditor();
      selectionEmpty = g == null || g.selectedNodes().size() == 0;
      support.firePropertyChange("selectionEmpty", old, selectionEmpty);
   }

   void reload() {
      update();
   }

   public boolean isSelectionEmpty() {
      return selectionEmpty;
   }

   public boolean isEmpty() {
      return empty;
   }

   public void addListener(PropertyChangeListener l) {
      support.addPropertyChangeListener(l);
   }

   public void setPolicy(byte p) {
      policy = p;
   }

   byte defaultPolicy() {
      return policy;
   }

   // --- actions -----------------------------------------------------------------

   public Action getCutAction() {
      return new CutAction(this);
   }

   public Action getPasteAction() {
      return new PasteAction(this);
   }

   public Action getCopyAction() {
      final GraphViewManager m = this;
      Action a = new AbstractAction("Copy") {
         public void actionPerformed(ActionEvent e) {
            EditableValue g = getEditor();
            if (g != null)
               copySelection(g, g.selectedNodes());
         }
      };
      a.setEnabled(!selectionEmpty);
      addListener(new java.beans.PropertyChangeListener() {
         public void propertyChange(java.beans.PropertyChangeEvent e) {
            if ("selectionEmpty".equals(e.getPropertyName()))
               a.setEnabled(!m.isSelectionEmpty());
         }
      });
      return a;
   }

   // --- copying -----------------------------------------------------------------

   /** Puts the nodes and the edges between them into the clipboard, replacing what was there. */
   public void copySelection(EditableValue graph, NodeIterator nodes) {
      Bundle copied = new Bundle(nodes);
      clipboard.clear();
      java.awt.geom.Rectangle2D box = null;
      for (NodeIterator it = copied.newCursor(); it.hasCurrent(); it.next()) {
         ConnectionEnd r = graph.getRealizer(it.getFirst());
         java.awt.geom.Rectangle2D b = new java.awt.geom.Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
         if (box == null)
            box = b;
         else
            box.add(b);
      }
      originX = box == null ? 0 : box.getX();
      originY = box == null ? 0 : box.getY();
      factory = graph.getCopyFactory();
      new GraphCopier(new DelegatingFactory(this, factory)).copyIntoWithFactory(graph, copied.newCursor(), clipboard);
      boolean old = empty;
      empty = clipboard.nodeCount() == 0;
      support.firePropertyChange("empty", old, empty);
   }

   Node createManagedNode(Graph graph, Node original) {
      return factory.createNode(graph, original);
   }

   Arc createManagedEdge(Graph graph, Node source, Node target, Arc original) {
      return factory.createEdge(graph, source, target, original);
   }

   /**
    * Copies the clipboard into the graph with its upper left corner at (x, y); the copies go into
    * the group node, when one is given. It opens a batch of changes (one undo step) that the caller
    * ends with the graph's commit.
    */
   public void pasteInto(EditableValue graph, Node group, double x, double y) {
      graph.beginUpdate();
      factory = graph.getCopyFactory();
      graph.clearSelection();
      Bundle copies = new GraphCopier(new DelegatingFactory(this, factory)).copyIntoWithFactory(clipboard,
            clipboard.nodes(), graph);
      java.util.Set pasted = new java.util.HashSet();
      for (NodeIterator it = copies.newCursor(); it.hasCurrent(); it.next()) {
         graph.getRealizer(it.getFirst()).moveBy(x - originX, y - originY);
         graph.setSelected(it.getFirst(), true);
         pasted.add(it.getFirst());
      }
      for (app.graph.ArcIterator it = graph.edges(); it.hasCurrent(); it.next())
         if (pasted.contains(it.getNode().getSource()) && pasted.contains(it.getNode().getTarget()))
            for (NodeEdgeIterator b = graph.getRealizer(it.getNode()).bends(); b.hasCurrent(); b.next())
               ((Bend) b.getCurrent()).translate(x - originX, y - originY);
      GraphContext context = graph.getContext();
      if (group != null && context != null)
         for (NodeIterator it = copies.newCursor(); it.hasCurrent(); it.next())
            context.setParent(it.getFirst(), group);
   }

   /** Where the paste after one at (x, y) goes. */
   Distance locate(double x, double y) {
      return new Distance(x + 20, y + 20);
   }
}
