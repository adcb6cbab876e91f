/*
 * Pulls each group node towards all of its children as given by the grouping settings of the force
 * model, adding to the displacement without resetting it. Nodes that are not groups, or a model
 * without settings, leave the displacement unchanged.
 */
package app.layout.force;

import app.graph.Node;
import app.graph.Slot;
import app.layout2.routing.GroupingTree;

final class NeighborForceStep implements Force {
    private final ForceModel forceModel;

    NeighborForceStep(ForceModel model) {
        this.forceModel = model;
    }

    public ReadablePosition applyForce(LayoutNodeView p, LayoutContext h, Displacement displacement) {
        GroupingTree settings = this.forceModel.settings;
        Node n = p.getNode();
        if (settings != null) {
            if (settings.isGroupNode(n)) {
                ReadablePosition point = p.getPosition();
                LayoutGraphContext t = h.getGraphContext();
                // The node's weight serves as the length scale; a zero weight becomes 0.001 to
                // keep 1/ideal finite.
                double ideal = p.getWeight();
                Slot adjSlot = settings.getChildren(n).getFirstSlot();
                while (adjSlot != null) {
                    ReadablePosition neighbor = t.getPlacement((Node) adjSlot
                            .getValue()).getPosition();
                    double dx = neighbor.getCoordX() - point.getCoordX();
                    double dy = neighbor.getCoordY() - point.getCoordY();
                    double dz = neighbor.getCoordZ() - point.getCoordZ();
                    double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    // Children within 0.001 of the group node are skipped.
                    if (!(distance < 0.001D)) {
                        // The mode is fixed at 1, so c is 1/ideal: with weight 2 and a child
                        // offset of (6,0,0) the step adds (3,0,0).
                        int mode = 1;
                        if (ideal == 0.0D)
                            ideal = 0.001D;
                        double c;
                        switch (mode) {
                            case 1:
                                c = 1.0D / ideal;
                                break;
                            case 2:
                                c = distance / (ideal * ideal);
                                break;
                            default:
                                c = MathUtil.scaleByMode(distance / ideal, mode) / distance;
                                break;
                        }
                        displacement.addComponents(dx * c, dy * c, dz * c);
                    }
                    // The loop ends at the null that follows the last child slot.
                    adjSlot = adjSlot.succ();
                }
            }
        }
        return displacement;
    }
}
