/*
 * Records node bounds, turns them into layout insets, and sets selections or status flags for
 * nodes and arcs. captureBounds must run before applyBounds. It stores, in walk order, the bounds
 * of each node reached by repeated nextNode from root. applyBounds then compares each stored box
 * with that node's current layout bounds. dispatchNode routes a label to processNode or
 * processSelection, and both end in applyTreeState.
 */
package app.overlay;

import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class TreeBoundsHelper {
  private Map boundsByNode;

  void captureBounds(EditableValue model, app.graph.Node root) {
    // The reset means a missing graph or an empty walk leaves the map null, which applyBounds
    // treats as nothing to apply.
    boundsByNode = null;
    app.graph.group.GraphContext graph = model.getGraphContext();
    if (graph == null) return;
    // root itself is not recorded, because the walk starts at nextNode(root).
    for (app.graph.Node node = graph.nextNode(root); node != null; node = graph.nextNode(node)) {
      if (boundsByNode == null) boundsByNode = new LinkedHashMap();
      boundsByNode.put(node, model.getNodeEntry(node).getBounds());
    }
  }

  void applyBounds(EditableValue model) {
    if (boundsByNode == null) return;
    Iterator it = boundsByNode.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry e = (Map.Entry) it.next();
      ConnectionEnd record = model.getNodeEntry((app.graph.Node) e.getKey());
      app.graph.group.LayoutState state = record.getLayoutState();
      // Entries without a layout state get no insets.
      if (state == null) continue;
      Rectangle2D safe = (Rectangle2D) e.getValue();
      Rectangle2D cur = state.getBounds();
      // Each inset is how far the stored box reaches past the current bounds on that side, floored
      // at zero. Example: stored x 0..100 and current 10..90 give left 10 and right 10, while
      // current bounds wider than the stored ones give 0.
      double left = Math.max(0, cur.getX() - safe.getX());
      double top = Math.max(0, cur.getY() - safe.getY());
      double right = Math.max(0, safe.getMaxX() - cur.getMaxX());
      double bottom = Math.max(0, safe.getMaxY() - cur.getMaxY());
      state.setInsets(new app.geom.DoubleInsets(top, left, bottom, right));
    }
  }

  void clearBounds() {
    boundsByNode = null;
  }

  void collectSubtree(EditableValue model, app.graph.Node head) {
    // head comes first, followed by every node reached by nextNode from it.
    app.graph.Bundle subtree = new app.graph.Bundle(head);
    app.graph.group.GraphContext graph = model.getGraphContext();
    if (graph != null) {
      for (app.graph.Node n = graph.nextNode(head); n != null; n = graph.nextNode(n)) subtree.add(n);
    }
    model.setSelection(subtree.newCursor());
  }

  void collectSelection(EditableValue model, app.graph.Arc selection) {
    model.setSelection(new app.graph.NodeList(selection).listCursor());
  }

  void dispatchNode(Coordinate coord, ModelElement label) {
    if (label instanceof CanvasLabel) {
      processNode(coord, ((CanvasLabel) label).getHostItem());
      return;
    }
    if (label instanceof EdgeLabel) {
      processSelection(coord, ((EdgeLabel) label).getHostArc());
    }
  }

  void processNode(Coordinate coord, app.graph.Node node) {
    applyTreeState(coord, new app.graph.Bundle(node).newCursor(), null);
  }

  void processSelection(Coordinate coord, app.graph.Arc selection) {
    applyTreeState(coord, null, new app.graph.NodeList(selection).listCursor());
  }

  void applyTreeState(Coordinate coord, app.graph.NodeIterator nodes, app.graph.ArcIterator selection) {
    EditableValue model = coord.getEditable();

    // The mode is set before any status change, even when both iterators are empty.
    model.setMode((byte) 1);
    if (nodes != null && nodes.hasNext()) {
      app.graph.group.GraphContext graph = model.getGraphContext();
      if (graph == null) {
        while (nodes.hasNext()) {
          // Without a graph context, only the listed nodes themselves get status 0.
          model.getNodeEntry(nodes.getFirst()).setStatus((byte) 0);
          nodes.next();
        }
      } else {
        Set visited = new HashSet();
        // null stops the walk once the top of the hierarchy is reached
        visited.add(null);
        while (nodes.hasNext()) {
          // visited is shared by all starting nodes, so a later chain stops where it meets an
          // earlier one. Example: A→P then B→P sets B, and P is not visited again.
          for (app.graph.Node node = nodes.getFirst(); visited.add(node); node = graph.nextNode(node)) {
            model.getNodeEntry(node).setStatus((byte) 0);
          }
          nodes.next();
        }
      }
    }
    if (selection != null && selection.hasNext()) {
      while (selection.hasNext()) {
        model.getArcEntry(selection.getArc()).setStatus((byte) 0);
        selection.next();
      }
    }
    // The refresh runs on every call, including when no status was changed.
    coord.refresh(3);
  }
}
