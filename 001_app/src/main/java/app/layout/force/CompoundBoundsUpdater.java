/*
 * Prepares grouped graphs for the force layout before a step runs. It clears the owner's grouping
 * tree and top-level node bundle, and stops there when grouping does not apply to the graph.
 * Otherwise it builds a GroupingTree and stores it on the owner, marks every group node as
 * highlighted, and links each nested node to its parent's node data. It then resizes each movable
 * top-level group so that it covers its children. Code that reads owner.settings or owner.model
 * afterwards must allow for null, because a non-grouped graph leaves both fields null.
 */
package app.layout.force;

import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.Slot;
import app.layout2.LayoutGraph;
import app.layout2.routing.GroupingTree;

final class CompoundBoundsUpdater implements Constraint {
    private final ForceModel owner;

    CompoundBoundsUpdater(ForceModel owner) {
        this.owner = owner;
    }

    /**
     * Reads the step size and temperature from the layout context, and reads node data and the
     * LayoutGraph from the graph model.
     */
    public void apply(LayoutContext layoutContext, GraphModel graphModel) {
        int trace = ForceLayoutSettings.trace;
        // Both owner fields are reset first so that a graph without grouping cannot keep a tree or
        // a bundle from an earlier call.
        this.owner.settings = null;
        this.owner.model = null;
        LayoutGraph graph = graphModel.getGraph();
        if (!GroupingTree.isApplicable(graph)) {
            return;
        }
        GroupingTree grouping = new GroupingTree(graph);
        this.owner.settings = grouping;
        NodeIterator nodes = graph.getNodeCursor();
        while (true) {
            if (nodes.hasCurrent()) {
                Node node = nodes.getFirst();
                LayoutNode layoutNode = graphModel.getLayoutNode(node);
                if (trace != 0) {
                    break;
                }
                // Group nodes are flagged as highlighted, whatever their depth in the tree.
                if (grouping.isGroupNode(node)) {
                    layoutNode.setHighlighted(true);
                }
                // Only nested nodes get a parent link; nodes directly under the root keep whatever
                // parent they already had.
                if (grouping.parentOf(node) != grouping.getRootNode()) {
                    layoutNode.setParent(graphModel.getNodeData(grouping.parentOf(node)));
                }
                nodes.next();
                if (trace == 0) {
                    continue;
                }
            }
            // After every node has been visited, the owner keeps the root's direct children. The
            // sizing loop below walks only this bundle, so only top-level groups are resized.
            this.owner.model = grouping.getChildren(grouping.getRootNode());
            break;
        }
        // Spacing is the mean of step size and temperature. For example, step 20 and temperature
        // 10 give 15.
        double spacing = layoutContext.getStepSize() * 0.5d + layoutContext.getTemperature() * 0.5d;
        Slot slot = this.owner.model.getFirstSlot();
        while (slot != null) {
            Node node = (Node) slot.getValue();
            update: {
                // size each movable group after the extent of its children
                if (grouping.isGroupNode(node) && !graphModel.getNodeData(node).isFixed()) {
                    // Adds 3·r² for each child and uses it to estimate how much room the children
                    // need.
                    double radiusSum = 0.0d;
                    Bundle children = grouping.getChildren(node);
                    // These bounds start at the extremes so the first child sets them. A group
                    // with no children leaves them unchanged, and the radius then falls back to
                    // 50.
                    double minX = Double.MAX_VALUE;
                    double minY = Double.MAX_VALUE;
                    double minZ = Double.MAX_VALUE;
                    double maxX = -1.7976931348623157E308d;
                    double maxY = -1.7976931348623157E308d;
                    double maxZ = -1.7976931348623157E308d;
                    Slot childSlot = children.getFirstSlot();
                    while (childSlot != null) {
                        LayoutNodeView child = graphModel.getNodeData((Node) childSlot.getValue());
                        double childRadius = child.getRadius();
                        radiusSum += childRadius * childRadius * 3.0d;
                        double x = child.getX();
                        double y = child.getY();
                        double z = child.getZ();
                        double radius = child.getRadius();
                        // Each child counts as a sphere of its own radius, so the box covers the
                        // child's whole extent and not only its centre.
                        minX = Math.min(minX, x - radius);
                        maxX = Math.max(maxX, x + radius);
                        minY = Math.min(minY, y - radius);
                        maxY = Math.max(maxY, y + radius);
                        minZ = Math.min(minZ, z - radius);
                        maxZ = Math.max(maxZ, z + radius);
                        childSlot = childSlot.getPrev();
                        if (trace != 0) {
                            break update;
                        }
                        if (trace != 0) {
                            break;
                        }
                    }
                    // The divisor is n+1, so an empty group never divides by zero. Example: two
                    // children of radius 10 give radiusSum 600, so sqrt(600/3)≈14.14, plus
                    // 0.9·spacing.
                    double childSpacing = Math.sqrt(radiusSum / (children.size() + 1)) + spacing * 0.9d;
                    // With spacing 0 and the two children above, sqrt(14.14²·2)·0.5 = 10. The
                    // weight then becomes 9.
                    double size = Math.sqrt(childSpacing * childSpacing * children.size()) * 0.5d + spacing;
                    LayoutNode layoutNode = graphModel.getLayoutNode(node);
                    layoutNode.setWeight(size * 0.9d);
                    // The radius is half the largest side of the children's bounding box, with 50
                    // as the lowest value. Children at x=0 and x=100, radius 10, y=z=0, give a box
                    // from -10 to 110 wide and 20 high, so the radius is 60.
                    layoutNode.setRadius(Math.max(50.0d, Math.max(Math.max((maxX - minX) / 2.0d, (maxY - minY) / 2.0d), (maxZ - minZ) / 2.0d)));
                }
                slot = slot.getPrev();
            }
            if (trace != 0) {
                break;
            }
        }
    }
}
