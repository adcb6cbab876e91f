package app.graph.route;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Penalizes routes that cross node labels. The penalties are weighted
 * by the configured penalty weight.
 *
 * @see PropertyKeys#LABEL_POSITIONS
 * @see PropertyKeys#LABEL_ITEMS
 */
class NodeLabelCrossingPenalty extends LayoutStage {
    /** The penalty for a node label crossing. */
    private double penaltyWeight;

    /** A flag whether the penalty should be applied at all. */
    private boolean active;

    // overrides LayoutStage
    protected void prepare(EdgeStep step) {
        super.prepare(step);
        penaltyWeight = getLayout().getCurrentNode().getPenaltySettings().getPenaltyWeight();
        active = penaltyWeight > 0.0;
    }

    // overrides LayoutStage
    void applyPenalties(RouteNode node, EdgeData data,
                      CandidatePoint[] points, EdgeSegment[] segments, double[] penalties,
                      double[] bendPenalties) {
        double penalty = crossingPenalty(data,
                node.getBox());

        reportPenalty("punish node label crossing", penalty, false);

        // Every entry gets the full penalty rather than a share of it.
        if (penalty > 0) { // spread equally.
            Arrays.fill(penalties, penalty);
        }
    }

    // overrides LayoutStage
    protected double computeCost(RouteNode node) {
        EdgeStep step = getLayout();
        LabelGrid grid = step.getHints();
        double penalty = 0.0;

        // count the labels of data that is not yet part of the step
        if (!getLayout().containsEdge(node.getBox())) {
            if (grid.hasPositiveWeight(node.getBox())) {
                LayoutBounds bounds = step.getCurrentNode().getPenaltySettings();
                double cap = penaltyWeight;
                // The weight must be at least both limits for labels to count in the lower bound.
                if (cap >= bounds.getLowerLimit() && cap >= bounds.getUpperLimit()) {
                    int number = grid.weightOf(node.getBox());
                    // For example, 3 labels at weight 2.0 give 6.0.
                    penalty = number * penaltyWeight;
                }
            }
        }
        if (penalty > 0) {
            reportDebug("HEUR node label crossing penalty", penalty, true);
        }
        return penalty;
    }

    /**
     * Calculates the penalty for the label crossings of the given data.
     * @param data the data of the other edge
     * @param other the current edge to check
     * @return the weighted sum of the label penalties
     */
    private double crossingPenalty(EdgeData data, EdgeData other) {
        final boolean halted = LayoutStage.flag;
        // Inactive when the weight is not positive, as set in setup.
        if (!active) return 0.0; // skip the rest

        List penalties = (List) data.getAttribute(PropertyKeys.LABEL_POSITIONS);
        if (penalties == null || penalties.size() == 0) return 0.0;

        // no crossing if both refer to the same owners.
        List owner1 = (List) data.getAttribute(PropertyKeys.LABEL_ITEMS);
        List owner2 = (List) other.getAttribute(PropertyKeys.LABEL_ITEMS);
        // Compared as sets after an equal-size check, so duplicates and order are ignored.
        if (owner1 != null && owner2 != null && haveSameElements(owner1, owner2)) {
            return 0.0;
        }
        // Owners already present in the label grid give no penalty.
        if (getLayout().getHints().allBlocked(owner1)) {
            return 0.0;
        }

        double penalty = 0.0;
        Iterator it = penalties.iterator();
        while (it.hasNext()) {
            double factor = ((Double) it.next()).doubleValue();
            // Each stored factor is multiplied by the weight; the elements must be Double, or the
            // cast fails.
            penalty = penalty + factor * penaltyWeight;
            if (halted) break;
        }
        return penalty;
    }

    /**
     * Returns a flag whether the lists have the same size and the same
     * elements.
     * @param first the first list
     * @param second the second list
     * @return true if the lists contain the same elements
     */
    private static boolean haveSameElements(List first,
                                            List second) {
        // Equal sizes plus one-way containment; lists such as [a,a,b] and [a,b,b] count as equal.
        if (first.size() != second.size()) return false;

        HashSet set1 = new HashSet(first);
        HashSet set2 = new HashSet(second);

        Iterator it = set1.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (!set2.contains(next)) {
                return false;
            }
        }
        return true;
    }


}
