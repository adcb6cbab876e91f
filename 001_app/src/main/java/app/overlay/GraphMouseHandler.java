package app.overlay;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * {@link InputViewHandler} that shows a popup menu for the graph element
 * under the mouse.
 */
public abstract class GraphMouseHandler extends InputViewHandler {

  private boolean popupsEnabled = true;

  private boolean dragEnabled = true;

  private boolean pressed;

  private Runnable pending;

  public GraphMouseHandler() {
    super();
  }

  public GraphMouseHandler(ViewHolder controller) {
    super(controller);
  }

  //
  // Events
  //

  public void mousePressed(MouseEvent event) {
    pressed = true;
    // The right button is checked too, because isPopupTrigger is set on press on some platforms
    // and only on release on others.
    if (event.isPopupTrigger() || SwingUtilities.isRightMouseButton(event)) {
      lastMouseEvent = event;
      // Hit tests and popups use world coordinates, converted here from the event's view pixels.
      showContextMenu(toWorldX(event.getX()), toWorldY(event.getY()));
    }
  }

  public void reactivateParent() {
    super.reactivateParent();
  }

  public void mouseReleased(MouseEvent event) {
    pressed = false;
    if (pending != null) {
      reactivateParent();
    }
  }

  /**
   * Tests run in priority order and the first match wins, so a point over both a bend and its edge
   * reports HIT_BEND. The paper and selection tests are exact opposites, so one of them matches
   * unless isActive answers differently between the two calls.
   */
  protected int hitType(Envelope envelope, double glx, double gly) {
    if (isNodeHit(envelope, glx, gly)) {
      return HIT_NODE;
    } else if (isBendHit(envelope, glx, gly)) {
      return HIT_BEND;
    } else if (isEdgeLabelHit(envelope, glx, gly)) {
      return HIT_EDGE_LABEL;
    } else if (isEdgeHit(envelope, glx, gly)) {
      return HIT_EDGE;
    } else if (isPortHit(envelope, glx, gly)) {
      return HIT_NODE_PORT;
    } else if (isNodeLabelHit(envelope, glx, gly)) {
      return HIT_NODE_LABEL;
    } else if (isPaperHit(envelope, glx, gly)) {
      return HIT_PAPER;
    } else if (isSelectionHit(envelope, glx, gly)) {
      return HIT_SELECTION;
    } else {
      return HIT_NONE;
    }
  }

  /**
   * Each element hit replaces the current selection with that element. HIT_SELECTION keeps the
   * selection as it is, and HIT_NONE changes nothing.
   */
  protected void handleHit(Envelope envelope, double glx, double gly, int type) {
    EditableValue editable = getEditableValue();
    switch (type) {
      case HIT_NODE:
        clearState(editable);
        setNodeSelected(editable, envelope.getNode(), true);
        break;
      case HIT_BEND:
        clearState(editable);
        setBendSelected(editable, envelope.getBend(), true);
        break;
      case HIT_EDGE_LABEL:
        clearState(editable);
        setEdgeLabelSelected(editable, envelope.getEdgeLabel(), true);
        break;
      case HIT_EDGE:
        clearState(editable);
        setEdgeSelected(editable, envelope.getEdge(), true);
        break;
      case HIT_NODE_LABEL:
        clearState(editable);
        setEdgeLabelSelected(editable, envelope.getNodeLabel(), true);
        break;
      case HIT_NODE_PORT:
        clearState(editable);
        applyPortSelection(editable, envelope.getPort(), true);
        break;
      case HIT_PAPER:
        clearState(editable);
        break;
      case HIT_SELECTION:
        break;
    }
  }

  /**
   * Decides between the paper popup (true) and the selection
   * popup (false).
   */

  protected boolean isActive(EditableValue editable) {
    return editable.isSelectionEmpty();
  }

  protected void clearState(EditableValue editable) {
    editable.clearSelection();
  }

  protected void applyPortSelection(EditableValue editable, NodePort bend, boolean selected) {
    bend.setSelected(selected);
  }

  protected void setNodeSelected(EditableValue editable, Node node, boolean selected) {
    editable.setSelected(node, selected);
  }

  protected void setEdgeLabelSelected(EditableValue editable, ModelElement label, boolean selected) {
    editable.setLabelSelected(label, selected);
  }

  protected void setEdgeSelected(EditableValue editable, Arc edge, boolean selected) {
    editable.setSelected(edge, selected);
  }

  protected void setBendSelected(EditableValue editable, Bend bend, boolean selected) {
    bend.setSelected(selected);
  }

  protected void showContextMenu(double glx, double gly) {
    EditableValue editable = getEditableValue();
    PopupMenuHandler listener = new PopupMenuHandler(this);
    Envelope envelope = hitTest(glx, gly);
    int type = hitType(envelope, glx, gly);
    JPopupMenu popup = getPopup(envelope, glx, gly, type);
    // An absent or empty menu hands control back to the parent. The method goes on only when
    // a menu exists and ConnectionEnd.enabled is set.
    if (popup == null || popup.getComponentCount() == 0) {
      reactivateParent();
      if (popup == null || !ConnectionEnd.enabled) {
        return;
      }
    }
    popup.addPopupMenuListener(listener);
    // With popups disabled the menu still opens, but the selection is left unchanged.
    if (popupsEnabled) {
      handleHit(envelope, glx, gly, type);
    }
    // Repaints after the selection change and before the menu opens, so the menu matches the
    // visible selection.
    editable.refresh();
    showPopup(popup, glx, gly);
  }

  protected JPopupMenu getPopup(Envelope envelope, double glx, double gly, int type) {
    // Returns null for HIT_NONE and for any unknown type.
    switch (type) {
      case HIT_NODE:
        return getNodePopup(envelope.getNode());
      case HIT_BEND:
        return getBendPopup(envelope.getBend());
      case HIT_EDGE_LABEL:
        return getEdgeLabelPopup(envelope.getEdgeLabel());
      case HIT_EDGE:
        return getEdgePopup(envelope.getEdge());
      case HIT_NODE_LABEL:
        return getNodeLabelPopup(envelope.getNodeLabel());
      case HIT_NODE_PORT:
        return getNodePortPopup(envelope.getPort());
      case HIT_PAPER:
        return getPaperPopup(glx, gly);
      case HIT_SELECTION:
        return getSelectionPopup(glx, gly);
    }
    return null;
  }

  /**
   * Displays the popup at the given coordinates.
   */

  protected void showPopup(JPopupMenu popup, double glx, double gly) {
    view.displayPopup(popup, glx, gly);
  }

  /**
   *  Returns popup menu for a node.
   * @param node Value of property node.
   * @return Popup menu for the specified node.
   */
  public JPopupMenu getNodePopup(Node node) {
    // Default menus are empty, which makes showContextMenu reactivate the parent. Subclasses
    // override these to add items.
    return new JPopupMenu();
  }

  /**
   * Returns popup menu for a bend.
   *
   * @return Popup menu for the specified bend.
   */
  public JPopupMenu getBendPopup(Bend bend) {
    return new JPopupMenu();
  }

  /**
   * Returns popup menu for an edge.
   *
   * @return Popup menu for the specified edge.
   */
  public JPopupMenu getEdgePopup(Arc edge) {
    return new JPopupMenu();
  }

  /**
   * Returns the popup menu for a display position on the paper.
   */
  public JPopupMenu getPaperPopup(double glx, double gly) {
    return new JPopupMenu();
  }

  /**
   * Returns the popup menu for a display position on the
   * selection that has no hit for a specific element.
   */
  public JPopupMenu getSelectionPopup(double glx, double gly) {
    return new JPopupMenu();
  }

  /**
   * Returns the popup menu for an edge label.
   */
  public JPopupMenu getEdgeLabelPopup(EdgeLabel label) {
    return new JPopupMenu();
  }

  /**
   * Returns popup menu for a node port.
   *
   * @return Popup menu for the specified port.
   */
  public JPopupMenu getNodePortPopup(NodePort port) {
    return new JPopupMenu();
  }

  /**
   * Returns popup menu for a label of a graph node.
   *
   * @param label the node label.
   * @return Popup menu for the specified node label.
   */
  public JPopupMenu getNodeLabelPopup(CanvasLabel label) {
    return new JPopupMenu();
  }

  //
  // Public
  //

  public void setPopupsEnabled(boolean value) {
    popupsEnabled = value;
  }

  public boolean isPopupsEnabled() {
    return popupsEnabled;
  }

  //
  // Private
  //

  private boolean isNodeHit(Envelope envelope, double glx, double gly) {
    NodeIterator nodeIter =
        getEditableValue().selectedNodes();
    Node node = envelope.getNode();
    // A node counts as hit only while the iterator counts at most one node (drag enabled) or none
    // (drag disabled). Otherwise the click falls through to the later label, paper or selection
    // tests.
    if (this.isDragEnabled()) {
      return (node != null && nodeIter.size() <= 1);
    } else {
      return (node != null && nodeIter.size() == 0);
    }
  }

  private boolean isEdgeHit(Envelope envelope, double glx, double gly) {
    ArcIterator edgeIter =
        getEditableValue().selectedEdges();
    // An edge counts as hit only while at most one arc is counted. Otherwise later tests decide.
    return (envelope.getEdge() != null && edgeIter.size() <= 1);
  }

  private boolean isBendHit(Envelope envelope, double glx, double gly) {
    return (envelope.getBend() != null);
  }

  private boolean isPortHit(Envelope envelope, double glx, double gly) {
    return (envelope.getPort() != null);
  }

  private boolean isNodeLabelHit(Envelope envelope, double glx, double gly) {
    return (envelope.getNodeLabel() != null);
  }

  private boolean isEdgeLabelHit(Envelope envelope, double glx, double gly) {
    return (envelope.getEdgeLabel() != null);
  }

  private boolean isPaperHit(Envelope envelope, double glx, double gly) {
    // This is a paper hit when isActive is true, which by default means the selection is empty.
    return isActive(getEditableValue());
  }

  private boolean isSelectionHit(Envelope envelope, double glx, double gly) {
    return !isActive(getEditableValue());
  }

  /**
   * Sets the flag checked by the node hit test.
   *
   * @param enabled if true, a node also counts as hit while one
   *                node is counted by the node iterator.
   */
  public void setDragEnabled(boolean enabled) {
    dragEnabled = enabled;
  }

  /**
   * Returns the flag checked by the node hit test.
   *
   * @see  #setDragEnabled(boolean)
   */
  public boolean isDragEnabled() {
    return dragEnabled;
  }

  /**
   * Hit kinds returned by hitType. The values only identify a kind: HIT_NODE_PORT is 8 even though
   * ports are tested fifth.
   */
  public static final int HIT_NODE = 0;

  static void setPending(GraphMouseHandler handler, Runnable r) {
    handler.pending = r;
  }

  static Runnable getPending(GraphMouseHandler handler) {
    return handler.pending;
  }

  static boolean isPressed(GraphMouseHandler handler) {
    return handler.pressed;
  }

  public static final int HIT_BEND = 1;

  public static final int HIT_EDGE_LABEL = 2;

  public static final int HIT_EDGE = 3;

  public static final int HIT_NODE_LABEL = 4;

  public static final int HIT_PAPER = 5;

  public static final int HIT_SELECTION = 6;

  public static final int HIT_NONE = 7;

  public static final int HIT_NODE_PORT = 8;

}
