/*
 * Resizes each unsettled group node of a grouping tree so it covers its children. For each slot of
 * the model whose node is a group node, it builds the bounding box of the children's positions
 * grown by their radii and blends half its largest side, at least 50, into the group node's
 * radius. Nothing happens when forceModel.settings is null.
 */
package app.layout.force;

import app.graph.Bundle;
import app.graph.Node;
import app.graph.Slot;
import app.layout2.routing.GroupingTree;

final class ClusterSizeAdjuster implements Constraint {

  private final ForceModel forceModel;

  ClusterSizeAdjuster(ForceModel forceModel) {
    this.forceModel = forceModel;
  }

  public void apply (final LayoutContext context, final GraphModel graph) {
    final GroupingTree settings = forceModel.settings;

    if (settings != null) {
      for (Slot slot = forceModel.model.getFirstSlot(); slot != null; slot = slot.getPrev()) {

        final Node key = (Node)slot.getValue();

        if (!settings.isGroupNode(key)) {
          continue;
        }

        if ((graph.getPlacement(key)).isSettled()) {
          continue;
        }

        final Bundle cluster = settings.getChildren(key);

        double minX, maxX, minY, maxY, minZ, maxZ;

        // Extremes start at opposite ends so the first child sets them; -Double.MAX_VALUE is used
        // because Double.MIN_VALUE is positive.
        minX = minY = minZ = Double.MAX_VALUE;
        maxX = maxY = maxZ = -Double.MAX_VALUE;

        for (Slot slot2 = cluster.lastSlot(); slot2 != null; slot2 = slot2.getNext()) {

          final Node agent = (Node)slot2.getValue();

          final LayoutNodeView placement = (graph.getPlacement(agent));

          final double A = placement.getX();
          final double B = placement.getY();
          final double Q = placement.getZ();

          final double radius = placement.getRadius();

          minX = Math.min(minX, A-radius);
          maxX = Math.max(maxX, A+radius);

          minY = Math.min(minY, B-radius);
          maxY = Math.max(maxY, B+radius);

          minZ = Math.min(minZ, Q-radius);
          maxZ = Math.max(maxZ, Q+radius);
        }

        final LayoutNode nodeInfo = graph.getLayoutNode(key);

        // Example: children spanning 300 in x, 120 in y and 0 in z give max(50, 150) = 150, and an
        // old radius of 100 becomes 100*0.4+150*0.6 = 130.
        double newRadius = Math.max(50.0,
            Math.max(
        		Math.max((maxX-minX)/2.0,
        		(maxY-minY)/2.0),
        		(maxZ-minZ)/2.0
        		));
        // never grow or shrink instantly
        nodeInfo.setRadius(nodeInfo.getRadius()*0.4+newRadius*0.6);
      }
    }
  }

}
