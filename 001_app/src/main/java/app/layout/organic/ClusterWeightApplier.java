/*
 * Sets the mass and damping of each layout node from a cluster filter, then either resets the
 * layout or stores how many nodes stay movable. Unclustered nodes are made stable with mass 1 and
 * damping 0. Clustered nodes take per-node mass and damping attributes when either one is
 * registered, and otherwise a weight derived from the filter's scale. Nothing happens when no
 * filter was given.
 */
package app.layout.organic;

import app.graph.Attributes;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout.force.Constraint;
import app.layout.force.GraphModel;
import app.layout.force.LayoutContext;
import app.layout.force.LayoutNode;

/**
 * Applies mass and damping values to the layout nodes according to a cluster filter.
 */
class ClusterWeightApplier implements Constraint
{
    private ClusterFilter clusterFilter;

    ClusterWeightApplier(ClusterFilter clusterFilter)
    {
        this.clusterFilter = clusterFilter;
    }

    public void apply(final LayoutContext context, final GraphModel graphModel)
    {
        boolean debugging = OrganicLayout.DEBUG;
        final LayoutGraph config = graphModel.getLayoutGraph();
        if (clusterFilter != null) {
            //determine all which are supposed to be affected by the clustering
            final Attributes mass = config.getAttribute(OrganicLayout.MASS_KEY);
            final Attributes damping = config.getAttribute(OrganicLayout.DAMPING_KEY);
            // metaData is true when at least one of the two attributes is registered; a missing
            // one then falls back to mass 0 or damping 1 below.
            boolean metaData = mass != null || damping != null;
            // Starts from all nodes and drops by one for each unclustered node.
            int movableCount = config.nodeCount();
            final NodeIterator nodes = config.nodeIterator();
            //the last clustered state if interrupted, otherwise whether mass and damping were given
            boolean flag;
            while (true) {
                if (nodes.hasNext()) {
                    final Node n = nodes.node();
                    final LayoutNode ln = graphModel.getLayoutNode(n);
                    flag = clusterFilter.isClustered(n);
                    if (debugging) {
                        break;
                    }
                    update: {
                        // Unclustered nodes skip both the attribute step and the scale step.
                        if (!flag) {
                            //not affected by the clustering
                            ln.setMass(1.0); //make stable
                            ln.setDamping(0.0); //make stable
                            --movableCount;
                            if (!debugging) {
                                break update;
                            }
                        }
                        if (metaData) {
                            // Mass is clamped to at least 0 and damping to the range 0 to 1; for
                            // example, damping -0.5 becomes 0 and damping 3 becomes 1.
                            ln.setMass(mass == null ? 0.0d : Math.max(0.0d,
                                    mass.getDouble(n)));
                            ln.setDamping(damping == null ? 1.0d :
                                    Math.min(1.0d, Math.max(0.0d,
                                            damping.getDouble(n))));
                            if (!debugging) {
                                break update;
                            }
                        }
                        // Only clustered nodes without attributes reach this step. Scale 2 divides
                        // the current damping by 4 and sets mass to 1 - 1/4 = 0.75; scale 1 leaves
                        // damping unchanged and gives mass 0.
                        if (clusterFilter.isScaled(n)) {
                            final int scale = clusterFilter.scaleOf(n);
                            ln.setDamping(ln.getDamping() / (scale * scale));
                            ln.setMass(1 - 1.0d / (scale * scale));
                        }
                    }
                    // The iterator advances only after the node is handled, because node() reads
                    // the current position.
                    nodes.next();
                    if (!debugging) {
                        continue;
                    }
                }
                // After the last node, flag becomes whether attributes were present, which chooses
                // between resetting the layout and storing the movable count.
                flag = metaData;
                break;
            }

            if (flag) {
                // When attributes are present the layout is reset, and the movable count computed
                // above is not stored.
                graphModel.resetLayout();
                if (!debugging) {
                    return;
                }
            }

            graphModel.setMovableCount(movableCount);
        }

    }
}
