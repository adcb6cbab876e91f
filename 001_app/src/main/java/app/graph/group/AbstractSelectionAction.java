/*
 * Abstract mouse handler that expands or collapses the group of its node when a click lands on
 * that node, using actions looked up by key. Both propagate and dispatch run the subclass hitTest
 * on the event coordinates. A miss in dispatch deactivates the handler. On a click, the node must
 * belong to a graph managed by the GraphContext of the handler's editable value. Expansion is
 * tried for nodes with a subgraph and collapse for group nodes. Before the action fires, the
 * clicked node is made the only selected element.
 */
package app.graph.group;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;

import app.graph.Node;
import app.overlay.ChangeNotifier;
import app.overlay.ConnectionEnd;
import app.overlay.Coordinate;
import app.overlay.EditableValue;
import app.overlay.Mouse2DEvent;
import app.overlay.SelectionActions;

/**
 * Toggles the group state of a node when it is clicked.
 */
public abstract class AbstractSelectionAction extends ChangeNotifier {

  private final ConnectionEnd node;
  private final Coordinate handler;

  protected AbstractSelectionAction(final ConnectionEnd node, final Coordinate handler) {
    this.node = node;
    this.handler = handler;
  }

  public boolean propagate(final Mouse2DEvent evt) {
    return hitTest(this.node, evt.getX(), evt.getY());
  }

  public void dispatch(final Mouse2DEvent evt) {
    // A miss ends this handler's interaction at once, so only events inside the node reach the
    // switch.
    if (!hitTest(this.node, evt.getX(), evt.getY())) {
      deactivate();
      return;
    }
    switch (evt.getId()) {
      case MouseEvent.MOUSE_CLICKED: {
        final Node hitNode = this.node.getNode();
        if (hitNode == null) {
          break;
        }
        if (hitNode.getGraph() == null) {
          break;
        }
        // The context comes from the handler's editable value, not from the node's own graph. A
        // click on a node whose graph that context does not manage therefore does nothing.
        final GraphContext context = GraphContext.of(this.handler.getEditableValue());
        if (context != null && context.managesGraph(hitNode.getGraph())) {
          boolean groupSelected = false;
          toggle:
          {
            // With debugFlag false, a node that has a subgraph is only expanded and the group-node
            // check is skipped. With it true, the same node can be expanded and then collapsed in
            // one click.
            if (context.hasSubgraph(hitNode)) {
              expandGroup(hitNode, context);
              groupSelected = true;
              if (!GraphContext.debugFlag) {
                break toggle;
              }
            }
            if (context.isGroupNode(hitNode)) {
              collapseGroup(hitNode, context);
              groupSelected = true;
            }
          }
          // Deactivation happens only when an expand or collapse was requested. Clicks on ordinary
          // nodes leave the handler active.
          if (groupSelected) {
            deactivate();
          }
        }
        break;
      }
    }
  }

  protected abstract boolean hitTest(final ConnectionEnd node, final double x, final double y);

  protected void expandGroup(final Node toExpand, final GraphContext context) {
    runAction(toExpand, SelectionActions.EXPAND, this.handler);
  }

  protected void collapseGroup(final Node toExpand, final GraphContext context) {
    runAction(toExpand, SelectionActions.COLLAPSE, this.handler);
  }

  /**
   * The selection is replaced only when an action exists, so an unknown key leaves the selection
   * unchanged. A null master fires the action on whatever is already selected.
   */
  private static void runAction(final Node master, final Object key, final Coordinate handler) {
    final Action action = findAction(key, handler);
    if (action != null) {
      if (master != null) {
        EditableValue graph;
        graph = handler.getEditableValue();
        graph.clearSelection();
        graph.setSelected(master, true);
      }
      action.actionPerformed(new ActionEvent(handler, ActionEvent.ACTION_PERFORMED, ""));
    }
  }

  /**
   * The component's own ActionMap is searched first, so actions installed there take precedence.
   * If it has none, a new SelectionActions map is built on every call, and that map can still
   * return null for the key.
   */
  private static Action findAction(final Object key, final Coordinate handler) {
    final JComponent container = handler.getComponent();
    final ActionMap actionMap = container.getActionMap();
    if (actionMap != null) {
      final Action action = actionMap.get(key);
      if (action != null) {
        return action;
      }
    }
    final ActionMap amap = new SelectionActions(handler).createActionMap();
    return amap.get(key);
  }

}
