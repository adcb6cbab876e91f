/*
 * Handles drag-and-drop onto a view: it shows a rectangle preview and, on drop, inserts a new
 * layout node into the hierarchy under the pointer. dragEnter installs the preview painter.
 * dragOver hit-tests the pointer, resolves the ClusterShape behind the hit graph node, lets
 * findInsertPosition set targetParent and insertIndex, and then moves the preview to that slot.
 * drop repeats the lookup and calls insertNode inside a beginChange/endChange pair on the view's
 * graph. dragExit and drop both end in clearPreview, which resets the shared target fields; a
 * non-null delegate on dropPreview marks an active drag.
 */
package app.layout;

import java.awt.Point;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

import app.geom.DoubleInsets;
import app.graph.Bundle;
import app.graph.Node;
import app.overlay.ConnectionEnd;
import app.overlay.Coordinate;
import app.overlay.EditableValue;
import app.overlay.Envelope;
import app.overlay.Paintable;

public class GraphDropTarget
  implements DropTargetListener
{
  private Coordinate view;
  /**
   * Painter added to the view while a drag is over it; dragOver, drop and clearPreview act only
   * while its delegate is non-null.
   */
  private DelegatingPainter dropPreview;
  /**
   * Created on first use by createPreview and reused for every later preview rectangle.
   */
  private ColoredRectIcon previewNode;
  /**
   * Lower bound for previewWidth, kept by the two width setters and given to new nodes when
   * autoExpand is off.
   */
  private double minimumWidth;
  private double previewWidth;
  private double previewHeight;
  private DoubleInsets insets;
  /**
   * Deepest nesting level a drop may target; findInsertPosition clamps hovered nodes to it, and
   * the initial Integer.MAX_VALUE leaves depth unbounded.
   */
  private int maxDepth;
  private LayoutEngine layoutEngine;
  /**
   * Drop target chosen by findInsertPosition: the shape, the container inside it and the line
   * index; clearPreview resets all three.
   */
  private ClusterShape targetGraph;
  private LineContainer targetParent;
  private int insertIndex;
  /**
   * When true the preview takes the target graph's preferred width and insets, and insertNode
   * leaves the new node's size to the layout engine.
   */
  private boolean autoExpand;

  public GraphDropTarget(Coordinate view)
  {
    this.targetGraph = null;
    this.targetParent = null;

    this.autoExpand = false;
    this.view = view;
    this.minimumWidth = 10.0D;
    this.previewWidth = this.minimumWidth;
    this.previewHeight = 100.0D;
    // Insets are given in the order top, left, bottom, right, so the default preview has a 10-unit
    // top margin and none elsewhere.
    this.insets = new DoubleInsets(10.0D, 0.0D, 0.0D, 0.0D);
    this.maxDepth = 2147483647;
    this.layoutEngine = new LayoutEngine();
    this.dropPreview = new DelegatingPainter();
  }

  public LayoutEngine getLayoutStrategy() {
    return this.layoutEngine;
  }

  public void setLayoutStrategy(LayoutEngine strategy)
  {
    this.layoutEngine = strategy;
  }

  /**
   * Moves the single cached ColoredRectIcon to targetArea with the given margin; subclasses may
   * return any other Paintable.
   */
  protected Paintable createPreview(Rectangle2D targetArea, DoubleInsets margin)
  {
    if (this.previewNode == null) {
      this.previewNode = new ColoredRectIcon();
    }
    this.previewNode.setBounds(targetArea.getX(), targetArea.getY(), targetArea.getWidth(), targetArea.getHeight());
    this.previewNode.setInsets(margin);
    return this.previewNode;
  }

  /**
   * Shows a preview of previewWidth by previewHeight at the pointer, in world coordinates, and
   * registers the painter with the view.
   */
  public void dragEnter(DropTargetDragEvent e)
  {
    Point location = e.getLocation();
    double x = this.view.toWorldX(location.x);
    double y = this.view.toWorldY(location.y);
    this.dropPreview.setDelegate(createPreview(new Rectangle2D.Double(x, y, this.previewWidth, this.previewHeight), this.insets));

    this.view.addDrawable(this.dropPreview);
    this.view.updateView();
  }

  /**
   * By default the preview follows the pointer at its configured size. Over a graph node backed by
   * a ClusterShape, it snaps to the insertion slot picked by findInsertPosition.
   */
  public void dragOver(DropTargetDragEvent e)
  {
    int guard = ClusterShape.flowGuard;
    if (this.dropPreview.getDelegate() != null)
    {
      Point location = e.getLocation();
      double x = this.view.toWorldX(location.x);
      double y = this.view.toWorldY(location.y);
      Envelope info = LayoutEngine.hitTest(this.view, x, y);

      double width = this.previewWidth;
      double height = this.previewHeight;

      DoubleInsets margin = this.insets;
      // Node hits and node-label hits both resolve to a graph node; for any other hit the preview
      // stays at the pointer and targetGraph keeps its previous value.
      Node node = getDropTarget(info);
      if (node != null) {
        ConnectionEnd section = resolveTarget(this.view.getGraph(), node);
        if ((section instanceof ClusterShape))
        {
          this.targetGraph = ((ClusterShape)section);
          findInsertPosition(this.targetGraph, x, y);
          if (this.autoExpand) {
            width = this.targetGraph.getPreferredWidth();
            margin = this.targetGraph.getPreferredInsets();
          }

          previewBounds: {
            // At top level the preview sits at the left edge of the child at insertIndex. When
            // appending it sits at the right edge of the last child: index 3 of 3 children uses
            // child 2, offset by its width. With no children the preview stays at the pointer.
            if ((this.targetParent instanceof HierarchyModel))
            {
              List children = this.targetParent.getLines();
              if (children.isEmpty()) break previewBounds;
              NodeGeometryModel nextChild = (NodeGeometryModel)children.get(children.size() > this.insertIndex ? this.insertIndex : this.insertIndex - 1);
              Rectangle2D nextBounds = nextChild.getBounds();
              double xoffs = children.size() > this.insertIndex ? 0.0D : nextBounds.getWidth();

              x = nextBounds.getX() + xoffs;
              y = nextBounds.getY();
              height = nextBounds.getHeight();
              if (guard == 0) break previewBounds;
            }
            // Inside a nested node that has no lines, the preview covers the node's content area
            // (bounds minus insets). Width only grows: bounds width 100 with insets 5 and 5 gives
            // 90, replacing a current width of 10.
            NodeGeometryModel node2 = (NodeGeometryModel)this.targetParent;
            List children2 = node2.getLines();
            if (children2.isEmpty())
            {
              Rectangle2D nodeBounds = node2.getBounds();
              DoubleInsets nodeInsets = node2.getInsets();
              if (nodeInsets != null) {
                double nodeWidth = nodeBounds.getWidth() - nodeInsets.left - nodeInsets.right;
                x = nodeBounds.getX() + nodeInsets.left;
                y = nodeBounds.getY() + nodeInsets.top;

                height = nodeBounds.getHeight() - nodeInsets.top - nodeInsets.bottom;
                if (nodeWidth <= width) break previewBounds;
                width = nodeWidth;
                if (guard == 0) break previewBounds;
              }
              // Without insets, the whole node bounds are used, with the same grow-only rule for
              // width.
              x = nodeBounds.getX();
              y = nodeBounds.getY();
              height = nodeBounds.getHeight();
              if (nodeBounds.getWidth() <= width) break previewBounds;
              width = nodeBounds.getWidth();
              if (guard == 0) break previewBounds;
            }
            // When the nested node has lines, the preview sits at the left edge of the line at
            // insertIndex, or at the right edge of the last line when appending.
            boolean rightInsert = children2.size() > this.insertIndex;
            NodeGeometryModel adjacentChild = (NodeGeometryModel)children2.get(rightInsert ? this.insertIndex : this.insertIndex - 1);
            Rectangle2D adjacentBounds = adjacentChild.getBounds();
            double xOffs = rightInsert ? 0.0D : adjacentBounds.getWidth();

            x = adjacentBounds.getX() + xOffs;
            y = adjacentBounds.getY();
            height = adjacentBounds.getHeight();
            if (guard != 0)
            {
              this.targetGraph = null;
            }
          }
        }
        else {
          // A hit node that is not backed by a ClusterShape clears targetGraph.
          this.targetGraph = null;
        }
      }
      this.dropPreview.setDelegate(createPreview(new Rectangle2D.Double(x, y, width, height), margin));

      this.view.updateView();
    }
  }

  /**
   * A direct node hit wins; otherwise a label hit resolves to the node of the label's host; any
   * other hit gives null.
   */
  private Node getDropTarget(Envelope info)
  {
    if (info.isNodeHit()) {
      return info.getNode();
    }

    if (info.isNodeLabelHit()) {
      return info.getNodeLabel().getHost().getNode();
    }

    return null;
  }

  /**
   * The preview does not depend on the drop action, so changes are ignored.
   */
  public void dropActionChanged(DropTargetDragEvent dtde)
  {
  }

  public void dragExit(DropTargetEvent dte)
  {
    clearPreview();
  }

  /**
   * Inserts only when a preview is active, the pointer hits a graph node backed by a ClusterShape,
   * and findInsertPosition found a parent; the preview is cleared after every normal return.
   */
  public void drop(DropTargetDropEvent e)
  {
    if (this.dropPreview.getDelegate() != null) {
      Point location = e.getLocation();
      double x = this.view.toWorldX(location.x);
      double y = this.view.toWorldY(location.y);
      Envelope info = LayoutEngine.hitTest(this.view, x, y);
      Node node = getDropTarget(info);
      if (node != null) {
        EditableValue nestedTable = this.view.getGraph();
        ConnectionEnd container = resolveTarget(nestedTable, node);
        if ((container instanceof ClusterShape))
        {
          this.targetGraph = ((ClusterShape)container);
          findInsertPosition(this.targetGraph, x, y);
          if (this.targetParent != null) {
            // endChange sits in finally so the change bracket closes even when selection or
            // insertion throws.
            nestedTable.beginChange();
            insert: {
              try {
                nestedTable.select(new Bundle(node).newCursor());

                // The backing shape is looked up again after the node is selected. If it is still
                // targetGraph, the measured parent is used as is; otherwise findCounterpart maps
                // that parent into the other ClusterShape.
                ConnectionEnd targetElement = resolveTarget(nestedTable, node);
                if (targetElement == this.targetGraph) {
                  insertNode(this.targetParent);
                  if (ClusterShape.flowGuard == 0) break insert;
                }
                if ((targetElement instanceof ClusterShape)) {
                  LineContainer rawTargetParent = LayoutEngine.findCounterpart(this.targetParent, (ClusterShape)targetElement);

                  insertNode(rawTargetParent);
                }
              }
              finally
              {
                nestedTable.endChange();
              }
            }
          }
        }
      }
    }

    clearPreview();
  }

  /**
   * Creates a node at insertIndex under parent through the layout engine. Unless autoExpand is on,
   * the node gets the minimum width, a copy of the preview insets and an explicit width.
   */
  private void insertNode(LineContainer parent) {
    // A parent that is not a NodeGeometryModel, such as the hierarchy root, gets -1, so the width
    // test below always picks previewWidth for it.
    double availableWidth = parent instanceof NodeGeometryModel ? ((NodeGeometryModel)parent).getWidth() : -1.0D;

    NodeGeometryModel newElement = this.layoutEngine.createNode(parent, this.insertIndex);
    if (!this.autoExpand) {
      newElement.setMinimumWidth(getMinimumWidth());
      DoubleInsets childInsets = getInsets();
      if (childInsets != null) {
        // A new DoubleInsets is built so the node does not share the configured insets object.
        newElement.setInsets(new DoubleInsets(childInsets.top, childInsets.left, childInsets.bottom, childInsets.right));
      }

      if (parent.getLineCount() == 1) {
        DoubleInsets parentBorder = parent instanceof NodeGeometryModel ? ((NodeGeometryModel)parent).getInsets() : null;
        double horizontalBorder = parentBorder != null ? parentBorder.left + parentBorder.right : 0.0D;

        // An only child fills the parent's content width when that is larger. Example: parent
        // width 200, insets 5 and 5, previewWidth 40 gives 40 + 10 < 200, so the width is 190;
        // with parent width 30 it stays 40.
        double previewWidth = this.previewWidth + horizontalBorder >= availableWidth ? this.previewWidth : availableWidth - horizontalBorder;

        this.layoutEngine.resizeNode(newElement, previewWidth, false);
        if (ClusterShape.flowGuard == 0) {
          return;
        }
      }
      this.layoutEngine.resizeNode(newElement, this.previewWidth, false);
    }
  }

  /**
   * Repaints only when a preview was showing, so repeated calls cost nothing, but the target
   * fields are reset on every call.
   */
  private void clearPreview()
  {
    if (this.dropPreview.getDelegate() != null) {
      this.dropPreview.setDelegate(null);
      this.view.removeDrawable(this.dropPreview);
      this.view.updateView();
    }
    this.targetGraph = null;
    this.targetParent = null;
    this.insertIndex = 0;
  }

  // Determines the container and index at which a dropped element is inserted.
  private void findInsertPosition(ClusterShape shape, double x, double y) {
    int guard = ClusterShape.flowGuard;
    // depth starts at 1 for the hovered node and grows by one for each NodeGeometryModel container
    // walked, so a node inside one nested node has depth 2.
    NodeGeometryModel hoveredNode = shape.getHierarchy().findNodeAt(x, y);
    if (hoveredNode != null) {
      int depth = 1;
      for (LineContainer parent = hoveredNode.getContainer(); parent instanceof NodeGeometryModel; ) {
        depth++;
        parent = ((NodeGeometryModel)parent).getContainer();
        if (guard != 0)
        {
          break;
        }
      }
      // Climbs depth - maxDepth levels: with maxDepth 2 and depth 4, the hovered node becomes its
      // grandparent.
      if (depth > this.maxDepth) {
        for (int i = depth - this.maxDepth; i > 0; i--) {
          hoveredNode = (NodeGeometryModel)hoveredNode.getContainer();
          if (guard != 0)
          {
            break;
          }
        }
        depth = this.maxDepth;
      }
      Rectangle2D nodeBounds = hoveredNode.getBounds();
      DoubleInsets childInsets = hoveredNode.getInsets();
      // At maximum depth, or in the node's top inset band, the drop goes beside the node in its
      // container. It goes before the node when the pointer is in its left half: with bounds x 100
      // and width 60, x < 130 inserts at its index.
      if ((depth == this.maxDepth) || ((childInsets != null) && (y < nodeBounds.getY() + childInsets.top)))
      {
        this.targetParent = hoveredNode.getContainer();
        if (x < nodeBounds.getX() + nodeBounds.getWidth() / 2.0D) {
          this.insertIndex = hoveredNode.getIndex();
        } else {
          this.insertIndex = (hoveredNode.getIndex() + 1);
        }
      } else {
        // Otherwise the drop goes into the hovered node: index 0 when the pointer is in its left
        // inset, else after its last line.
        this.targetParent = hoveredNode;
        if ((childInsets != null) && (x < nodeBounds.getX() + childInsets.left)) {
          this.insertIndex = 0;
        } else {
          this.insertIndex = hoveredNode.getLineCount();
        }
      }
    } else {
      HierarchyModel model = shape.getHierarchy();
      this.targetParent = model;
      this.insertIndex = 0;
      double nodeX = shape.getX() + shape.getLeftInset();
      for (Iterator iter = model.getLines().iterator(); iter.hasNext(); ) {
        NodeGeometryModel selection = (NodeGeometryModel)iter.next();
        if (x < nodeX + selection.getWidth() / 2.0D) break;
        this.insertIndex += 1;
        nodeX += selection.getWidth();
        if (guard != 0) break;
      }
    }
  }

  public double getPreviewWidth()
  {
    return this.previewWidth;
  }

  public void setPreviewWidth(double previewWidth) {
    // Clamped to minimumWidth: with a minimum of 10, setPreviewWidth(4) stores 10.
    this.previewWidth = Math.max(previewWidth, getMinimumWidth());
  }

  public double getMinimumWidth()
  {
    return this.minimumWidth;
  }

  /**
   * Raises previewWidth when the new minimum exceeds it; lowering the minimum leaves previewWidth
   * as it is.
   */
  public void setMinimumWidth(double minimumWidth) {
    this.minimumWidth = minimumWidth;

    if (minimumWidth > getPreviewWidth())
      setPreviewWidth(minimumWidth);
  }

  public DoubleInsets getInsets()
  {
    return this.insets;
  }

  public void setInsets(DoubleInsets insets) {
    this.insets = insets;
  }

  public int getMaxDepth()
  {
    return this.maxDepth;
  }

  /**
   * Zero and negative values are ignored, keeping the previous depth.
   */
  public void setMaxDepth(int maxDepth) {
    if (maxDepth > 0)
      this.maxDepth = maxDepth;
  }

  public boolean isAutoExpand()
  {
    return this.autoExpand;
  }

  public void setAutoExpand(boolean autoExpand) {
    this.autoExpand = autoExpand;
  }

  public double getPreviewHeight()
  {
    return this.previewHeight;
  }

  public void setPreviewHeight(double previewHeight)
  {
    this.previewHeight = previewHeight;
  }

  /**
   * Delegates to LayoutEngine.findRealizer; callers act only when the result is a ClusterShape.
   */
  private static ConnectionEnd resolveTarget(EditableValue table, Node rootNode) {
    return LayoutEngine.findRealizer(table, rootNode);
  }
}
