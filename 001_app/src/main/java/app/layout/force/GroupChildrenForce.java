/*
 * Computes a displacement for a group node along its offset to its child nodes, sized by their
 * distance relative to the group's radius raised to a configurable exponent. A node that is not a
 * group, or an owner without a grouping map, leaves result unchanged. Each child sets result's
 * vector in turn, so the call returns the vector from the last child it visits.
 */
package app.layout.force;

import app.graph.Node;
import app.graph.Slot;

final class GroupChildrenForce implements Force {
    /**
     * Selects the growth of the magnitude. 1 gives d/r, 2 gives d²/r², and any other value gives
     * (d/r)^exponent. The default is 1.
     */
    private int exponent;
    private final ExtraParams owner;

    GroupChildrenForce(ExtraParams owner) {
        this.owner = owner;
        this.exponent = 1;
    }

    public int getExponent() {
        return this.exponent;
    }

    public void setExponent(int exponent) {
        this.exponent = exponent;
    }

    public ReadablePosition applyForce(LayoutNodeView node, LayoutContext context, Displacement result) {
        int trace = ForceLayoutSettings.trace;
        Node graphNode = node.getNode();
        if (ExtraParams.getNodeMap(this.owner) != null && ExtraParams.getNodeMap(this.owner).isGroupNode(graphNode)) {
            ReadablePosition position = node.getPosition();
            LayoutGraphContext graphContext = context.getGraphContext();
            double radius = node.getRadius();
            Slot slot = ExtraParams.getNodeMap(this.owner).getChildren(graphNode).getFirstSlot();
            do {
                if (slot == null) {
                    return result;
                }
                ReadablePosition other = graphContext.getPlacement((Node) slot.getValue()).getPosition();
                double dx = other.getCoordX() - position.getCoordX();
                double dy = other.getCoordY() - position.getCoordY();
                double dz = other.getCoordZ() - position.getCoordZ();
                double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                // Children closer than 0.001 to the group are skipped, so the division by distance
                // in the general case never sees zero.
                if (!(distance < 0.001d)) {
                    // A zero radius is raised to 0.001 so that the factor stays finite.
                    if (radius == 0.0d) {
                        radius = 0.001d;
                    }
                    double factor;
                    done: {
                        general: {
                            // Exponents 1 and 2 use closed forms, and the default branch uses
                            // MathUtil.power. For each, factor times distance gives the magnitude.
                            // Example: d=20, r=10 and exponent 2 give factor 0.2, so the magnitude
                            // is 4.
                            switch (this.exponent) {
                                case 1:
                                    factor = 1.0d / radius;
                                    if (trace != 0) {
                                        break;
                                    }
                                    break done;
                                case 2:
                                    break;
                                default:
                                    break general;
                            }
                            factor = distance / (radius * radius);
                            if (trace == 0) {
                                break done;
                            }
                        }
                        factor = MathUtil.power(distance / radius, this.exponent) / distance;
                    }
                    // Multiplying the raw offset by factor keeps the direction from the group
                    // towards the child.
                    result.setVector(dx * factor, dy * factor, dz * factor);
                }
                slot = slot.getPrev();
            } while (trace == 0);
        }
        return result;
    }
}
