/*
 * Input mode that lets the user drag a rubber-band box over the view and then selects graph
 * elements against it. A press records the start in world coordinates and registers a painter
 * built from this renderer and the box, and each drag resizes the box. The release removes the
 * painter, applies the selection inside a beginUpdate/endUpdate pair and hands control back to the
 * parent mode. Selection follows one of two schemes: a plain one that picks nodes, bends or edges
 * directly, or a flag-based one that first looks at what is already selected to decide which kinds
 * of element the box acts on.
 */
package app.overlay;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import app.geom.Rect;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.group.GraphContext;

public class SelectionBoxMode extends InputViewHandler implements RectangleRenderer {
   /**
    * Bit flags for the kinds of element that are selected; they are combined with bitwise OR, and
    * no flag uses the value 4.
    */
   public static final int NODE_SELECTED = 1;
   public static final int EDGE_SELECTED = 2;
   public static final int EDGE_LABEL_SELECTED = 8;
   public static final int NODE_LABEL_LAYOUT_SELECTED = 16;
   public static final int EDGE_LABEL_LAYOUT_SELECTED = 32;
   public static final int NODE_DECORATION_SELECTED = 64;
   /**
    * 9 = 1 | 8, that is NODE_SELECTED plus the bit that computeEdgeSelectionFlags sets for
    * selected bends; normalizeSelectionFlags treats these two as one group and uses the same value
    * as a literal.
    */
   private static final int NODE_FLAGS = 9;
   /**
    * 48 = 16 | 32, the node and edge label-layout bits, which normalizeSelectionFlags always
    * widens to together.
    */
   private static final int LABEL_LAYOUT_FLAGS = 48;

   /**
    * Read through isSelectGroupContents; when true, selectInRectangle takes the flag-based scheme
    * instead of the plain one.
    */
   private boolean touchBasedSelection;
   /**
    * Read through isNodesOnly; it changes how normalizeSelectionFlags reduces the collected flags.
    */
   private boolean applyOnlyToNodes;
   /** The box being dragged, in world coordinates, or null. */
   private Rectangle box;
   /**
    * Press point in world coordinates, kept as doubles so each drag spans from it exactly before
    * the box stores whole units.
    */
   private double startX;
   private double startY;
   /**
    * Added to the view on press and removed from it on release, so the box is painted only while a
    * drag is in progress.
    */
   private Paintable boxPainter;

   /** Paints the selection box: a translucent fill and its outline. */
   public void drawRectangle(Graphics2D g, Rectangle2D rectangle) {
      // Alpha 64 of 255 keeps the fill translucent so elements under the box stay visible; the
      // outline is opaque.
      g.setColor(new Color(128, 128, 255, 64));
      g.fill(rectangle);
      g.setColor(new Color(64, 64, 192));
      g.draw(rectangle);
   }

   public Rectangle boundsOf(Rectangle2D rectangle) {
      // Grows by one unit on every side so the outline drawn on the rectangle's edge falls inside
      // the reported area; for example, (10,10,20,20) becomes (9,9,22,22).
      Rectangle r = rectangle.getBounds();
      r.grow(1, 1);
      return r;
   }

   public SelectionBoxMode(ViewHolder viewHolder) {
      super(viewHolder);
   }

   public SelectionBoxMode() {
   }

   /** The press starts the box at the mouse. */
   public void mousePressed(MouseEvent e) {
      super.mousePressed(e);
      // Screen coordinates are converted to world coordinates, and the box starts as an empty
      // rectangle at the truncated press point.
      startX = toWorldX(e.getX());
      startY = toWorldY(e.getY());
      box = new Rectangle((int) startX, (int) startY, 0, 0);
      boxPainter = new HostRectanglePainter(this, box);
      view.addDrawable(boxPainter);
   }

   /** The drag spans the box between the press and the mouse. */
   public void mouseDragged(MouseEvent e) {
      super.mouseDragged(e);
      // A drag with no preceding press, or one after a release, finds no box and does nothing.
      if (box == null)
         return;
      double x = toWorldX(e.getX()), y = toWorldY(e.getY());
      // Min and max order the corners so that dragging in any direction gives a positive size:
      // start (50,40) with the mouse at (20,70) gives x from 20 to 50 and y from 40 to 70. The
      // integer Rectangle stores the frame as whole units.
      box.setFrameFromDiagonal(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
      view.refresh();
   }

   /**
    * The release acts on the box (shift extends the selection) and gives the input back to the
    * parent mode.
    */
   public void mouseReleased(MouseEvent e) {
      super.mouseReleased(e);
      if (box == null)
         return;
      // The box is cleared before acting so that a later drag or release without a new press is
      // ignored.
      Rectangle selection = box;
      box = null;
      view.removeDrawable(boxPainter);
      selectionBoxAction(selection, e.isShiftDown());
      // Control returns to the parent mode only after the selection has been applied.
      reactivateParent();
   }

   public boolean isSelectGroupContents() {
      return touchBasedSelection;
   }

   public void setSelectGroupContents(boolean i) {
      touchBasedSelection = i;
   }

   public boolean isNodesOnly() {
      return applyOnlyToNodes;
   }

   public void setNodesOnly(boolean i) {
      applyOnlyToNodes = i;
   }

   protected void selectionBoxAction(Rectangle selection, boolean extend) {
      EditableValue graphHolder = this.getEditableValue();
      // endUpdate runs in finally so the update bracket is closed even if selecting throws;
      // refresh follows only on normal completion.
      graphHolder.beginUpdate();

      try {
         this.selectInRectangle(graphHolder, selection, extend);
      } finally {
         graphHolder.endUpdate();
      }

      graphHolder.refresh();
   }

   private void selectInRectangle(EditableValue graphHolder, Rectangle selection, boolean extend) {
      // Flag-based scheme: the kinds already selected decide which kinds the box acts on. For
      // example, with nothing selected the flags become 9, so only nodes and bends are tested.
      if (this.isSelectGroupContents()) {
         int flags = this.collectSelectionFlags(graphHolder);
         flags = this.normalizeSelectionFlags(flags);
         this.applySelectionFlags(graphHolder, flags, selection, extend);
      } else if (!extend) {
         this.clearSelection(graphHolder);
         this.selectNodesAndLabelsIn(selection);
      } else if (graphHolder.getSelectionOptions().isEdgesSelectable()) {
         this.selectEdgesIn(selection);
      } else {
         this.selectNodesAndLabelsIn(selection);
      }

   }

   /**
    * Selects, and never deselects, each node that isNodeInside accepts, with its subtree through
    * setNodeSelected. It then selects each element from getElements that isLabelInside accepts,
    * casting every such element to Bend.
    */
   void selectNodesAndLabelsIn(Rectangle2D box) {
      EditableValue graphHolder = this.getEditableValue();
      NodeIterator nodes = graphHolder.getNodes();

      Node node;
      Bend bend;
      while(nodes.hasCurrent()) {
         node = nodes.getFirst();
         if (this.isNodeInside(node, box)) {
            this.setNodeSelected(graphHolder, node, true);
         }

         nodes.next();
      }

      NodeEdgeIterator bends = graphHolder.getElements();

      while(bends.hasCurrent()) {
         bend = (Bend) bends.getCurrent();
         if (this.isLabelInside(bend, box)) {
            this.setLabelSelected(graphHolder, bend, true);
         }

         bends.next();
      }

   }

   /**
    * Selects every edge whose connector intersects the box; nothing is deselected.
    */
   void selectEdgesIn(Rectangle2D box) {
      EditableValue graphHolder = this.getEditableValue();
      ArcIterator arcs = graphHolder.getArcs();

      while(arcs.hasCurrent()) {
         Arc arc = arcs.getNode();
         if (this.isEdgeInside(arc, box)) {
            this.setEdgeSelected(graphHolder, arc, true);
         }

         arcs.next();
      }

   }

   protected boolean isNodeInside(Node node, Rectangle2D box) {
      EditableValue graphHolder = this.getEditableValue();
      ConnectionEnd end = this.getEditableValue().getNodeEnd(node);
      GraphContext context = GraphContext.of(graphHolder);
      // Group nodes must lie completely inside the box, other nodes only have to touch it.
      if (context != null && context.isGroupNode(node)) {
         return box.contains(end.getX(), end.getY(), end.getWidth(), end.getHeight());
      } else {
         return end.intersects(box.getX(), box.getY(), box.getWidth(), box.getHeight());
      }
   }

   protected boolean isEdgeInside(Arc arc, Rectangle2D box) {
      // An edge counts as inside when its connector reports an intersection with the box.
      return this.getEditableValue().getEdgeConnector(arc).intersects(box);
   }

   protected boolean isLabelInside(Bend bend, Rectangle2D box) {
      return bend.intersectsRect(box.getX(), box.getY(), box.getWidth(), box.getHeight());
   }

   protected boolean isLabelLayoutInside(ModelElement label, Rectangle2D box) {
      // Label layouts and decorations count as inside when the centre of their frame or bounds
      // lies in the box, as tested by containsCenter.
      return this.containsCenter(label.getFrame(), box);
   }

   protected boolean isDecorationInside(NodePort decoration, Rectangle2D boundingBox) {
      return this.containsCenter(decoration.getBounds(), boundingBox);
   }

   private boolean containsCenter(Rect rect, Rectangle2D boundingBox) {
      // Boundaries are inclusive: a rect at x 0 with width 10 has its centre at 5, which a box
      // spanning x 5 to 15 still contains.
      double centerX = rect.getX() + rect.getWidth() * 0.5D;
      double centerY = rect.getY() + rect.getHeight() * 0.5D;
      return boundingBox.getX() <= centerX && centerX <= boundingBox.getX() + boundingBox.getWidth() && boundingBox.getY() <= centerY && centerY <= boundingBox.getY() + boundingBox.getHeight();
   }

   // Reduces the collected flags to the kinds of elements the box acts on.
   protected int normalizeSelectionFlags(int flags) {
      // Examples without nodes-only: 0 becomes 9; 2|16 becomes 2 because edges win; 16|64 has no
      // 2, 1 or 8 bit, so its lowest bit 16 is kept and then widened to 48; 64 alone stays 64.
      // With nodes-only, any value made only of bits 1 and 8 becomes 9 and other values stay as
      // they are, so 3 stays 3.
      int result;
      if (this.isNodesOnly()) {
         result = flags;
         if (flags == 0) {
            result = 9;
         }

         if ((result & 9) == result) {
            result = 9;
         }

         return result;
      } else {
         result = flags;
         if (flags == 0) {
            result = 9;
         }

         if ((result & 2) == 2) {
            result = 2;
         } else if ((result & 9) != 0) {
            result = 9;
         } else {
            result = lowestSetBit(result);
         }

         if ((result & 48) != 0) {
            result = 48;
         }

         return result;
      }
   }

   private static int lowestSetBit(int value) {
      // In two's complement, value & -value keeps only the lowest set bit: 80 (16|64) gives 16,
      // and 0 gives 0.
      return value & -value;
   }

   protected int collectSelectionFlags(EditableValue graphHolder) {
      // ORs the flags of every node and every edge, so the result records which kinds are selected
      // anywhere in the graph, not where they are.
      int flags = 0;
      NodeIterator nodes = graphHolder.getNodes();

      while(nodes.hasCurrent()) {
         flags |= this.computeNodeSelectionFlags(graphHolder, nodes.getFirst());
         nodes.next();
      }

      ArcIterator arcs = graphHolder.getArcs();

      while(arcs.hasCurrent()) {
         flags |= this.computeEdgeSelectionFlags(graphHolder, arcs.getNode());
         arcs.next();
      }

      return flags;
   }

   protected int computeEdgeSelectionFlags(EditableValue graphHolder, Arc arc) {
      int flags = 0;
      // Sets bit 2 for a selected edge, 32 if any of its labels is selected and 8 if any of its
      // bends is; each loop stops at the first hit.
      if (this.isEdgeSelected(graphHolder, arc)) {
         flags |= 2;
      }

      ConnectorBase connector = graphHolder.getEdgeConnector(arc);
      int index;
      int count;
      if ((flags & 32) != 32 && connector.getLabelCount() > 0) {
         index = 0;

         for(count = connector.getLabelCount(); index < count; ++index) {
            boolean labelSelected = this.isLabelLayoutSelected(graphHolder, connector.getLabel(index));
            if (labelSelected) {
               flags |= 32;
               break;
            }
         }
      }

      if ((flags & 8) != 8 && connector.getBendCount() > 0) {
         NodeEdgeIterator bends = connector.bends();

         while(bends.hasCurrent()) {
            int bendSelected = this.isLabelSelected(graphHolder, (Bend) bends.getCurrent()) ? 1 : 0;
            if (bendSelected != 0) {
               flags |= 8;
               break;
            }

            bends.next();
         }
      }

      return flags;
   }

    protected int computeNodeSelectionFlags(EditableValue graphHolder, Node node) {
        int selectionFlags = 0;
        // Node counterpart: bit 1 for a selected node, 16 for any selected label layout and 64 for
        // any selected decoration, with each loop stopping at the first hit.
        if (this.isNodeSelected(graphHolder, node)) {
            selectionFlags |= 1;
        }

        ConnectionEnd end = graphHolder.getNodeEnd(node);
        int index;
        int count;
        if ((selectionFlags & 16) != 16 && end.getLabelCount() > 0) {
            index = 0;

            for(count = end.getLabelCount(); index < count; ++index) {
                boolean labelSelected = this.isLabelLayoutSelected(graphHolder, end.getLabel(index));
                if (labelSelected) {
                    selectionFlags |= 16;
                    break;
                }
            }
        }

        if ((selectionFlags & 64) != 64 && end.getDecorationCount() > 0) {
           Iterator decorations = end.decorations();

           while(decorations.hasNext()) {
              int decorationSelected = this.isDecorationSelected(graphHolder, (NodePort)decorations.next()) ? 1 : 0;
              if (decorationSelected != 0) {
                 selectionFlags |= 64;
                 break;
              }
           }
        }

        return selectionFlags;
    }

    protected void applySelectionFlags(EditableValue graphHolder, int selectionFlags, Rectangle selection, boolean select) {
        // Nodes are handled before edges, and each element is tested only for the kinds whose bits
        // are set in the flags.
        NodeIterator nodes = graphHolder.getNodes();

        while(nodes.hasCurrent()) {
            this.applyNodeSelection(graphHolder, nodes.getFirst(), selectionFlags, selection, select);
            nodes.next();
        }

        ArcIterator arcs = graphHolder.getArcs();

        while(arcs.hasCurrent()) {
            this.applyEdgeSelection(graphHolder, arcs.getNode(), selectionFlags, selection, select);
            arcs.next();
        }

    }

    protected void applyEdgeSelection(EditableValue graphHolder, Arc arc, int selectionFlags, Rectangle selection, boolean select) {
        // When not extending, elements of an active kind that lie outside the box are deselected;
        // when extending, they keep their state. Kinds whose bits are clear are never touched.
        boolean deselectOutside = !select;
        boolean edgeFlag = (selectionFlags & 2) == 2;
        boolean labelFlag = (selectionFlags & 32) == 32;
        boolean bendFlag = (selectionFlags & 8) == 8;
        boolean inside;
        if (edgeFlag) {
            inside = this.isEdgeInside(arc, selection);
            if (inside) {
                this.setEdgeSelected(graphHolder, arc, true);
            } else if (deselectOutside) {
                this.setEdgeSelected(graphHolder, arc, false);
            }
        }

        ConnectorBase connector = graphHolder.getEdgeConnector(arc);
        // Edge labels use the centre test, while bends use the touch test of isLabelInside.
        if (labelFlag && connector.getLabelCount() > 0) {
           int index = 0;

           for(int count = connector.getLabelCount(); index < count; ++index) {
              EdgeLabel label = connector.getLabel(index);
              inside = this.isLabelLayoutInside(label, selection);
              if (inside) {
                 this.setLabelLayoutSelected(graphHolder, label, true);
              } else if (deselectOutside) {
                 this.setLabelLayoutSelected(graphHolder, label, false);
              }
           }
        }

        if (bendFlag && connector.getBendCount() > 0) {
           NodeEdgeIterator bends = connector.bends();

           while(bends.hasCurrent()) {
              Bend bend = (Bend) bends.getCurrent();
              inside = this.isLabelInside(bend, selection);
              if (inside) {
                 this.setLabelSelected(graphHolder, bend, true);
              } else if (deselectOutside) {
                 this.setLabelSelected(graphHolder, bend, false);
              }

              bends.next();
           }
        }

    }

    protected void applyNodeSelection(EditableValue graphHolder, Node node, int selectionFlags, Rectangle selection, boolean selected) {
        // Same rule as applyEdgeSelection: deselection outside the box happens only when not
        // extending.
        boolean deselectOutside = !selected;
        boolean nodeFlag = (selectionFlags & 1) == 1;
        boolean labelFlag = (selectionFlags & 16) == 16;
        boolean decorationFlag = (selectionFlags & 64) == 64;
        boolean inside;
        if (nodeFlag) {
            inside = this.isNodeInside(node, selection);
            if (inside) {
                this.setNodeSelected(graphHolder, node, true);
            } else if (deselectOutside) {
                this.setNodeSelected(graphHolder, node, false);
            }
        }

        ConnectionEnd end = graphHolder.getNodeEnd(node);
        int index;
        int count;
        CanvasLabel label;
        if (labelFlag && end.getLabelCount() > 0) {
            index = 0;

            for(count = end.getLabelCount(); index < count; ++index) {
                label = end.getLabel(index);
                inside = this.isLabelLayoutInside(label, selection);
                if (inside) {
                    this.setLabelLayoutSelected(graphHolder, label, true);
                } else if (deselectOutside) {
                    this.setLabelLayoutSelected(graphHolder, label, false);
                }
            }
        }

        // Decorations go through the centre test in isDecorationInside.
        if (decorationFlag && end.getDecorationCount() > 0) {
            Iterator decorations = end.decorations();

            while(decorations.hasNext()) {
                NodePort decoration = (NodePort) decorations.next();
                inside = this.isDecorationInside(decoration, selection);
                if (inside) {
                    this.setDecorationSelected(graphHolder, decoration, true);
                } else if (deselectOutside) {
                    this.setDecorationSelected(graphHolder, decoration, false);
                }


            }
        }

    }

   protected void clearSelection(EditableValue graphHolder) {
      // Clears the whole selection through deselectAll, not only the kinds the box acts on.
      graphHolder.deselectAll();
   }

   protected void setNodeSelected(EditableValue graphHolder, Node node, boolean selected) {
      // Nodes are selected and deselected through SelectionHelper's subtree calls, unlike the
      // other kinds, which call setSelected on the graph holder.
      if (selected) {
         SelectionHelper.selectSubtree(graphHolder, node);
      } else {
         SelectionHelper.deselectSubtree(graphHolder, node);
      }

   }

   protected void setEdgeSelected(EditableValue graphHolder, Arc arc, boolean selected) {
        graphHolder.setSelected(arc, selected);
   }

   protected void setLabelSelected(EditableValue graphHolder, Bend bend, boolean selected) {
      graphHolder.setSelected(bend, selected);
   }

   protected void setLabelLayoutSelected(EditableValue graphHolder, ModelElement label, boolean selected) {
      graphHolder.setSelected(label, selected);
   }

   protected void setDecorationSelected(EditableValue graphHolder, NodePort decoration, boolean selected) {
      graphHolder.setSelected(decoration, selected);
   }

   protected boolean isLabelSelected(EditableValue graphHolder, Bend bend) {
      return graphHolder.isSelected(bend);
   }

   protected boolean isLabelLayoutSelected(EditableValue graphHolder, ModelElement label) {
      return graphHolder.isSelected(label);
   }

   protected boolean isEdgeSelected(EditableValue graphHolder, Arc arc) {
      return graphHolder.hasEdgeSelection(arc);
   }

   protected boolean isNodeSelected(EditableValue graphHolder, Node node) {
      return graphHolder.hasNodeSelection(node);
   }

   protected boolean isDecorationSelected(EditableValue graphHolder, NodePort decoration) {
      return graphHolder.isSelected(decoration);
   }

}
