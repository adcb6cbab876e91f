/*
 * Selects the caption handles of a ClusterShape under the mouse and opens them for editing.
 * selectAt hit-tests the view and records one target, checking in order: one of the shape's
 * labels, a group from the hierarchy, then a layout node, with groups and nodes filtered by
 * canSelectGroup and canSelectNode. dragSelection repeats that test, selects the graph node inside
 * a beginChange/endChange pair and opens the label editor on the recorded target's handle. When
 * the node is backed by a different ClusterShape, the target is first mapped onto that shape. The
 * view and shape fields, acceptsEvent, finishDrag and the hit checks are inherited.
 */
package app.layout;

import java.util.Collection;

import app.geom.Distance;
import app.graph.Bundle;
import app.graph.Node;
import app.overlay.CanvasLabel;
import app.overlay.ConnectionEnd;
import app.overlay.Coordinate;
import app.overlay.EditableValue;
import app.overlay.Envelope;
import app.overlay.Mouse2DEvent;

public class InteractiveSelector extends SegmentMath
{
  /**
   * -1 means no label is selected; otherwise it indexes the shape's labels. selectAt resets all
   * three targets and then sets at most one.
   */
  private int selectedIndex = -1;
  private GroupNode selectedGroup;
  private NodeGeometryModel selectedNode;
  /**
   * When false, missing handles are not created, so the handle getters may return null.
   */
  private boolean selectable = true;
  /**
   * Forwarded to isNodeHit and isGroupHit as their last argument.
   */
  private boolean movable = true;

  /**
   * Returns true as soon as a target is recorded; otherwise it clears the selection and returns
   * false. Both view and shape must be set, and the hit graph node must be backed by this very
   * shape.
   */
  public boolean selectAt(double mouseX, double mouseY)
  {
    int guard = ClusterShape.flowGuard;
    this.selectedIndex = -1;
    this.selectedGroup = null;
    this.selectedNode = null;

    if ((this.view != null) && (this.shape != null)) {
      Envelope info = LayoutEngine.hitTest(this.view, mouseX, mouseY, false);
      Node node = targetNode(info);
      if (node != null) {
        EditableValue table = this.view.getGraph();
        if ((table != null) && (LayoutEngine.findRealizer(table, node) == this.shape))
        {
          // Labels are matched by identity against this shape's own labels; any other label falls
          // through to the group and node checks.
          if (info.isNodeLabelHit()) {
            CanvasLabel label = info.getNodeLabel();
            int labelCount = this.shape.getLabelCount();
            for (int i = 0; i < labelCount; i++) {
              if (this.shape.getLabel(i) == label) {
                this.selectedIndex = i;
                return true;
              }
              if (guard != 0)
              {
                break;
              }
            }
          }
          // Groups are tested before nodes, so a point inside both selects the group.
          GroupNode hitGroup = this.shape.getHierarchy().findGroupAt(mouseX, mouseY);
          if ((hitGroup != null) && (canSelectGroup(hitGroup, mouseX, mouseY))) {
            this.selectedGroup = hitGroup;
            return true;
          }

          NodeGeometryModel hitNode = this.shape.getHierarchy().findNodeAt(mouseX, mouseY);
          if ((hitNode != null) && (canSelectNode(hitNode, mouseX, mouseY))) {
            this.selectedNode = hitNode;
            return true;
          }
        }
      }
    }

    clearSelection();
    return false;
  }

  protected boolean canSelectNode(NodeGeometryModel targetNode, double mouseX, double mouseY)
  {
    return isNodeHit(this.shape, targetNode, mouseX, mouseY, isMovable());
  }

  protected boolean canSelectGroup(GroupNode group, double mouseX, double mouseY) {
    return isGroupHit(this.shape, group, mouseX, mouseY, isMovable());
  }

  /**
   * Reuses the first label already found for the group; a new one is created only when there is
   * none and selectable is on.
   */
  protected CanvasLabel getGroupHandle(GroupNode group)
  {
    Collection selectors = HorizontalLabelModel.findLabels(group);
    if (selectors.isEmpty()) {
      return isSelectable() ? createGroupHandle(group) : null;
    }

    return (CanvasLabel)selectors.iterator().next();
  }

  protected CanvasLabel getNodeHandle(NodeGeometryModel node)
  {
    Collection selectors = VerticalLabelModel.findLabels(node);
    if (selectors.isEmpty()) {
      return isSelectable() ? createNodeHandle(node) : null;
    }

    return (CanvasLabel)selectors.iterator().next();
  }

  /**
   * Creates a label on the ClusterShape that owns the group, binds it to the group and adds it to
   * that shape.
   */
  protected CanvasLabel createGroupHandle(GroupNode node)
  {
    ClusterShape container = ClusterShape.findGroupOwner(node);
    CanvasLabel selectionLabel = container.createLabel();

    container.bindLabel(selectionLabel, node, true, 0.0D);
    container.addLabel(selectionLabel);
    return selectionLabel;
  }

  protected CanvasLabel createNodeHandle(NodeGeometryModel node) {
    ClusterShape container = ClusterShape.findNodeOwner(node);
    CanvasLabel selectionLabel = container.createLabel();

    container.bindLabel(selectionLabel, node, true, 0.0D);
    container.addLabel(selectionLabel);
    return selectionLabel;
  }

  public boolean isSelectable()
  {
    return this.selectable;
  }

  public void setSelectable(boolean selectable) {
    this.selectable = selectable;
  }

  public boolean isMovable()
  {
    return this.movable;
  }

  public void setMovable(boolean movable) {
    this.movable = movable;
  }

  /**
   * Because this runs selectAt, merely testing whether a drag can start replaces the current
   * selection.
   */
  public boolean canStartDrag(Mouse2DEvent evt)
  {
    return hitsSelection(evt);
  }

  private boolean hitsSelection(Mouse2DEvent evt) {
    return (acceptsEvent(evt)) && (selectAt(evt.getX(), evt.getY()));
  }

  /**
   * finishDrag runs whether or not the event hit anything.
   */
  public void dragSelection(Mouse2DEvent evt) {
    int guard = ClusterShape.flowGuard;
    if (hitsSelection(evt)) {
      Node node = this.shape.getNode();
      EditableValue table = this.view.getGraph();
      table.beginChange();
      applySelection: {
        try {
          table.select(new Bundle(node).newCursor());

          // If the node is still backed by this shape, the stored targets are used directly. If it
          // is backed by another ClusterShape, labels are taken by the same index there, and
          // groups and nodes are mapped through findCounterpart.
          ConnectionEnd targetContainer = LayoutEngine.findRealizer(table, node);
          if (targetContainer == this.shape) {
            if (this.selectedIndex > -1) {
              applyHandle(this.view, this.shape.getLabel(this.selectedIndex));

              if (guard == 0) break applySelection;
            }
            if (this.selectedGroup != null) {
              applyGroupHandle(this.view, this.selectedGroup);

              if (guard == 0) break applySelection;
            }
            if (this.selectedNode == null) break applySelection;
            applyNodeHandle(this.view, this.selectedNode);

            if (guard == 0)
              break applySelection;
          }
          if ((targetContainer instanceof ClusterShape)) {
            if (this.selectedIndex > -1) {
              applyHandle(this.view, targetContainer.getLabel(this.selectedIndex));

              if (guard == 0) break applySelection;
            }
            if (this.selectedGroup != null) {
              GroupNode group = LayoutEngine.findCounterpart(this.selectedGroup, (ClusterShape)targetContainer);

              applyGroupHandle(this.view, group);

              if (guard == 0) break applySelection;
            }
            if (this.selectedNode != null) {
              NodeGeometryModel selectedNode = LayoutEngine.findCounterpart(this.selectedNode, (ClusterShape)targetContainer);

              applyNodeHandle(this.view, selectedNode);
            }
          }
        } finally {
          table.endChange();
        }
      }
    }
    finishDrag();
  }

  /**
   * Extends the inherited reset to the group and node targets.
   */
  void clearSelection() {
    super.clearSelection();
    this.selectedGroup = null;
    this.selectedNode = null;
  }

  private void applyGroupHandle(Coordinate targetView, GroupNode group) {
    applyHandle(targetView, getGroupHandle(group));
  }

  private void applyNodeHandle(Coordinate targetView, NodeGeometryModel node) {
    applyHandle(targetView, getNodeHandle(node));
  }

  /**
   * Opens the view's label editor at the location of the label's computed box; null handles are
   * skipped.
   */
  private static void applyHandle(Coordinate targetView, CanvasLabel selectionLabel) {
    if (selectionLabel != null) {
      Distance nodePos = selectionLabel.computeBox(selectionLabel.getPosition()).toRect().getLocation();
      targetView.editLabel(selectionLabel, nodePos.x, nodePos.y, null, true);
    }
  }
}
