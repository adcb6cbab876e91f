package app.overlay;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.AbstractFilter;
import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * The edit mode of a view. A click selects the node, bend, label or edge under the mouse (shift
 * adds to the selection), a click on the empty view clears the selection or, when nothing was
 * selected, creates a node there. Dragging a selected node moves the selection (snapped to the
 * view's grid when snapping is on, and onto the guides of the other nodes), dragging the corner
 * handle of a selected node resizes it (its width and height snap to those of other nodes),
 * dragging from an unselected node to another node creates an edge, dragging an end of a
 * selected edge onto another node reconnects it, and dragging on
 * the empty view selects with a box. Each move, resize, creation and reconnection is one undo
 * step. The mode marks the graph of its view with itself under OWNER_KEY.
 */
public class ModeController extends InputViewHandler {
   /** The graph data under which the mode that edits a graph is found. */
   public static final Object OWNER_KEY = "app.overlay.ModeController.OWNER";

   private static final int NONE = 0, MOVE = 1, RESIZE = 2, EDGE = 3, RECONNECT = 4, BOX = 5;
   /** Pixels around a handle or an edge end that still hit it. */
   private static final double HANDLE = 5;

   private final Attributes owner = new AbstractFilter() {
      public Object get(Object key) {
         return ModeController.this;
      }
   };
   private final ModelChangeListener graphListener = new ModelChangeListener(this);
   private SelectionBoxMode boxMode = new SelectionBoxMode();
   private boolean createNodes = true;
   private boolean createEdges = true;
   private boolean moveEnabled = true;
   private boolean resizeEnabled = true;
   private boolean reconnectEnabled = true;

   private int gesture;
   private boolean dragged;
   private double pressX;
   private double pressY;
   private double lastX;
   private double lastY;
   private Node gestureNode;
   private Arc gestureEdge;
   private boolean gestureAtSource;
   /** The edge being drawn, in a graph of its own, and its end at the mouse; null when none. */
   private DiagramLayer preview;
   private Node previewEnd;
   /** The object snapping of the current move, from its first drag to the release. */
   private Index snapIndex;
   /** The size snapping of the current resize, from its first drag to the release. */
   private SnapHandler sizeSnap;

   public ModeController() {
   }

   public ModeController(ViewHolder holder) {
      super(holder);
   }

   static Attributes getOwner(ModeController controller) {
      return controller.owner;
   }

   /** The mode that edits the graph, or null. */
   static Object findOwner(Graph graph) {
      Attributes a = graph == null ? null : graph.getAttribute(OWNER_KEY);
      return a == null ? null : a.get(graph);
   }

   public void setBoxMode(SelectionBoxMode mode) { boxMode = mode; }
   public SelectionBoxMode getBoxMode() { return boxMode; }
   public void setCreateNodesEnabled(boolean b) { createNodes = b; }
   public void setCreateEdgesEnabled(boolean b) { createEdges = b; }
   public void setMoveEnabled(boolean b) { moveEnabled = b; }
   public void setResizeEnabled(boolean b) { resizeEnabled = b; }
   public void setReconnectEnabled(boolean b) { reconnectEnabled = b; }

   public void activate(boolean b) {
      super.activate(b);
      if (view == null)
         return;
      view.removePropertyChangeListener("Graph2D", graphListener);
      if (b) {
         view.addPropertyChangeListener("Graph2D", graphListener);
         graphListener.propertyChange(new java.beans.PropertyChangeEvent(view, "Graph2D", null, view.getGraph()));
      }
   }

   // --- gestures -------------------------------------------------------------------

   public void mousePressed(MouseEvent e) {
      super.mousePressed(e);
      gesture = NONE;
      dragged = false;
      if (e.getButton() != MouseEvent.BUTTON1 || e.isPopupTrigger() || getEditableValue() == null)
         return;
      EditableValue g = getEditableValue();
      pressX = lastX = toWorldX(e.getX());
      pressY = lastY = toWorldY(e.getY());
      double tolerance = HANDLE / view.getZoom();
      for (NodeIterator it = g.selectedNodes(); resizeEnabled && it.hasCurrent(); it.next()) {
         ConnectionEnd r = g.getRealizer(it.getFirst());
         if (Math.abs(r.getX() + r.getWidth() - pressX) <= tolerance && Math.abs(r.getY() + r.getHeight() - pressY) <= tolerance) {
            gesture = RESIZE;
            gestureNode = it.getFirst();
            return;
         }
      }
      for (ArcIterator it = g.selectedEdges(); reconnectEnabled && it.hasCurrent(); it.next()) {
         Arc a = it.getNode();
         Distance s = g.startPoint(a), t = g.endPoint(a);
         if (s.distanceTo(pressX, pressY) <= tolerance || t.distanceTo(pressX, pressY) <= tolerance) {
            gesture = RECONNECT;
            gestureEdge = a;
            gestureAtSource = s.distanceTo(pressX, pressY) <= t.distanceTo(pressX, pressY);
            return;
         }
      }
      Envelope hit = hitTest(pressX, pressY);
      Node node = hit.getNode();
      if (node != null && g.isSelected(node) && moveEnabled) {
         gesture = MOVE;
         gestureNode = node;
      } else if (node != null && createEdges) {
         gesture = EDGE;
         gestureNode = node;
      } else if (hit.isEmpty()) {
         gesture = BOX;
      }
   }

   public void mouseDragged(MouseEvent e) {
      super.mouseDragged(e);
      EditableValue g = getEditableValue();
      if (g == null || gesture == NONE)
         return;
      double x = toWorldX(e.getX()), y = toWorldY(e.getY());
      boolean first = !dragged;
      dragged = true;
      switch (gesture) {
      case BOX:
         gesture = NONE;
         setChild(boxMode, pressEvent, e);
         return;
      case MOVE:
         if (first) {
            g.getHistory().backupRealizers(movedItems(g).newCursor());
            snapIndex = startSnapping(g);
         }
         ConnectionEnd pressed = g.getRealizer(gestureNode);
         Distance p = snapIndex.adjustPoint(new Distance(x, y));
         double dx = snap(pressed.getX() + p.x - lastX) - pressed.getX();
         double dy = snap(pressed.getY() + p.y - lastY) - pressed.getY();
         moveSelection(g, dx, dy);
         lastX += dx;
         lastY += dy;
         break;
      case RESIZE:
         if (first) {
            g.getHistory().backupRealizers(new EdgeList(new Object[] {gestureNode}).newCursor());
            sizeSnap = new SnapHandler(view, gestureNode);
         }
         ConnectionEnd r = g.getRealizer(gestureNode);
         r.setSize(Math.max(1, sizeSnap.snapWidth(snap(x) - r.getX())), Math.max(1, sizeSnap.snapHeight(snap(y) - r.getY())));
         break;
      case EDGE:
      case RECONNECT:
         Distance from = gesture == EDGE ? new Distance(g.getRealizer(gestureNode).getCenterX(), g.getRealizer(gestureNode).getCenterY())
               : gestureAtSource ? g.endPoint(gestureEdge) : g.startPoint(gestureEdge);
         if (preview == null)
            startPreview(g, from);
         preview.getRealizer(previewEnd).setCenter(x, y);
         break;
      }
      g.refresh();
   }

   public void mouseReleased(MouseEvent e) {
      super.mouseReleased(e);
      EditableValue g = getEditableValue();
      int done = gesture;
      gesture = NONE;
      if (preview != null) {
         view.removeDrawable(preview);
         preview = null;
      }
      if (snapIndex != null) {
         snapIndex.reset();
         snapIndex = null;
      }
      if (sizeSnap != null) {
         sizeSnap.reset();
         sizeSnap = null;
      }
      if (g == null || !dragged)
         return;
      Node target = g.nodeAt(toWorldX(e.getX()), toWorldY(e.getY()));
      if (done == EDGE && target != null) {
         g.createDefaultEdge(gestureNode, target);
      } else if (done == RECONNECT && target != null) {
         if (gestureAtSource)
            g.reattach(gestureEdge, target, gestureEdge.getTarget());
         else
            g.reattach(gestureEdge, gestureEdge.getSource(), target);
      }
      g.refresh();
   }

   public void mouseClicked(MouseEvent e) {
      super.mouseClicked(e);
      EditableValue g = getEditableValue();
      if (g == null || e.getButton() != MouseEvent.BUTTON1 || dragged)
         return;
      double x = toWorldX(e.getX()), y = toWorldY(e.getY());
      Envelope hit = hitTest(x, y);
      Object item = hit.getNode() != null ? (Object) hit.getNode() : hit.getBend() != null ? (Object) hit.getBend()
            : hit.getNodeLabel() != null ? (Object) hit.getNodeLabel() : hit.getEdgeLabel() != null
            ? (Object) hit.getEdgeLabel() : hit.getEdge();
      if (item == null) {
         if (!g.isSelectionEmpty()) {
            g.clearSelection();
         } else if (createNodes) {
            g.setSelected(g.createNodeAt(snap(x), snap(y)), true);
         }
      } else if (e.isShiftDown()) {
         SelectionHelper.setItemSelected(g, item, !SelectionHelper.isSelectableItem(g, item) || !isSelected(g, item));
      } else {
         g.clearSelection();
         SelectionHelper.setItemSelected(g, item, true);
      }
      g.refresh();
   }

   public void mouseMoved(MouseEvent e) {
      super.mouseMoved(e);
      EditableValue g = getEditableValue();
      if (g == null)
         return;
      double x = toWorldX(e.getX()), y = toWorldY(e.getY()), tolerance = HANDLE / view.getZoom();
      Cursor c = Cursor.getDefaultCursor();
      for (NodeIterator it = g.selectedNodes(); resizeEnabled && it.hasCurrent(); it.next()) {
         ConnectionEnd r = g.getRealizer(it.getFirst());
         if (Math.abs(r.getX() + r.getWidth() - x) <= tolerance && Math.abs(r.getY() + r.getHeight() - y) <= tolerance)
            c = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
      }
      setViewCursor(c);
   }

   private static boolean isSelected(EditableValue g, Object item) {
      if (item instanceof Node)
         return g.isSelected((Node) item);
      if (item instanceof Arc)
         return g.isSelected((Arc) item);
      if (item instanceof Bend)
         return g.isSelected((Bend) item);
      return item instanceof ModelElement && g.isSelected((ModelElement) item);
   }

   /** The selected nodes and the edges between them, whose bends move with them. */
   private static EdgeList movedItems(EditableValue g) {
      EdgeList l = new EdgeList();
      for (NodeIterator it = g.selectedNodes(); it.hasCurrent(); it.next())
         l.append(it.getFirst());
      for (ArcIterator it = g.edges(); it.hasCurrent(); it.next()) {
         Arc a = it.getNode();
         if (g.isSelected(a.getSource()) && g.isSelected(a.getTarget()))
            l.append(a);
      }
      return l;
   }

   private static void moveSelection(EditableValue g, double dx, double dy) {
      for (NodeIterator it = g.selectedNodes(); it.hasCurrent(); it.next())
         g.getRealizer(it.getFirst()).moveBy(dx, dy);
      for (ArcIterator it = g.edges(); it.hasCurrent(); it.next()) {
         Arc a = it.getNode();
         if (g.isSelected(a.getSource()) && g.isSelected(a.getTarget()))
            for (NodeEdgeIterator b = g.getRealizer(a).bends(); b.hasCurrent(); b.next())
               ((Bend) b.getCurrent()).translate(dx, dy);
      }
   }

   /**
    * The object snapping of a move: the pointer snaps so that the selected nodes, with the bounds
    * they have at the press, line up with the guides of the other nodes and edges of the view.
    */
   private Index startSnapping(EditableValue g) {
      final Map bounds = new HashMap();
      List nodes = new ArrayList();
      for (NodeIterator it = g.selectedNodes(); it.hasCurrent(); it.next()) {
         ConnectionEnd r = g.getRealizer(it.getFirst());
         bounds.put(it.getFirst(), new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight()));
         nodes.add(it.getFirst());
      }
      Index index = new Index(view);
      index.prepareRouting(new Distance(pressX, pressY), nodes, Collections.EMPTY_LIST, Collections.EMPTY_LIST, new AbstractFilter() {
         public Object get(Object key) {
            return bounds.get(key);
         }
      });
      return index;
   }

   /**
    * Shows the edge being drawn as the graph will draw it, in a graph of its own: from the fixed
    * point to an end that follows the mouse (the edge's source end when its source is dragged).
    */
   private void startPreview(EditableValue g, Distance from) {
      preview = new DiagramLayer();
      Node fixed = preview.createNode(from.getX(), from.getY(), 0, 0, null);
      previewEnd = preview.createNode(from.getX(), from.getY(), 0, 0, null);
      ConnectorBase look = (gesture == EDGE ? g.getDefaultEdgeRealizer() : g.getRealizer(gestureEdge)).copy();
      if (gesture == RECONNECT && gestureAtSource)
         preview.createEdge(previewEnd, fixed, look);
      else
         preview.createEdge(fixed, previewEnd, look);
      view.addDrawable(preview);
   }

   /** The coordinate on the view's grid when snapping is on. */
   private double snap(double v) {
      if (view == null || !view.isSnapEnabled())
         return v;
      double s = view.getGridSpacing();
      return Math.floor(v / s + 0.5) * s;
   }
}
