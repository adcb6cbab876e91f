/*
 * Adds routing cost for crossing edge labels, scaled by the current node's penalty factor. prepare
 * must run before the other methods, because it sets the weight and disables the stage when the
 * factor is not positive. The penalty methods sum the label values in the EDGE_LABELS attribute
 * times the weight. computeCost instead multiplies the weight by the hint grid's count for the
 * box.
 */
package app.graph.route;

import app.graph.Arc;
import app.layout2.LayoutGraph;
import app.layout2.Vertex;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class EdgeLabelPenalty extends LayoutStage {
	private double weight;
	private boolean enabled;

	protected void prepare(EdgeStep step) {
		super.prepare(step);
		this.weight = this.getLayout().getCurrentNode().getPenaltySettings().getFactor();
		this.enabled = this.weight > 0.0;
	}

	protected double computePenalty(RouteNode node) {
		boolean flag = LayoutStage.flag;
		if (!this.enabled) {
			return 0.0;
		} else {
			// With labels 2.0 and 3.0 and weight 0.5 the result is 1.0 + 1.5 = 2.5; a missing or
			// empty list gives 0.
			List labels = (List)node.getBox().getAttribute(PropertyKeys.EDGE_LABELS);
			if (labels != null && labels.size() != 0) {
				double sum = 0.0;

				for(Iterator iterator = labels.iterator(); iterator.hasNext(); ) {
					Double value = (Double)iterator.next();
					sum += value * this.weight;
					if (flag) {
						break;
					}
				}

				return sum;
			} else {
				return 0.0;
			}
		}
	}

	void applyPenalties(RouteNode node, EdgeData edge, CandidatePoint[] points, EdgeSegment[] segments, double[] costs, double[] extraCosts) {
		double penalty = this.crossingCost(edge, node.getBox());
		this.reportPenalty("punish edge label crossing", penalty, false);
		// Every slot of costs gets the same penalty. A zero penalty leaves the array unchanged but
		// is still reported.
		if (penalty > 0.0) {
			Arrays.fill(costs, penalty);
		}

	}

	protected double computeCost(RouteNode node) {
		EdgeStep step = this.getLayout();
		LabelGrid hints = step.getHints();
		double cost = 0.0;
		// Only boxes that are outside the layout's edge set and that the hints weigh positively
		// are priced.
		if (!this.getLayout().containsEdge(node.getBox()) && hints.hasPositiveWeight(node.getBox())) {
			LayoutBounds bounds = step.getCurrentNode().getPenaltySettings();
			// Both checks must pass, so the weight has to reach the larger of the two limits; a
			// weight of 2 over 3 cells then costs 6.
			if (this.weight >= bounds.getLowerLimit() && this.weight >= bounds.getUpperLimit()) {
				int cellCount = hints.weightOf(node.getBox());
				cost = this.weight * (double)cellCount;
			}
		}

		if (cost > 0.0) {
			this.reportDebug("HEUR edge label crossing penalty", cost, true);
		}

		return cost;
	}

	private double crossingCost(EdgeData edge, EdgeData other) {
		boolean flag = LayoutStage.flag;
		if (!this.enabled) {
			return 0.0;
		} else {
			List labels = (List)edge.getAttribute(PropertyKeys.EDGE_LABELS);
			if (labels != null && labels.size() != 0) {
				List cells = (List)edge.getAttribute(PropertyKeys.LABEL_CELLS);
				List otherCells = (List)other.getAttribute(PropertyKeys.LABEL_CELLS);
				// Order does not matter here: if the label cells hold the same elements as the
				// other box's, there is no crossing cost.
				if (cells != null && otherCells != null && sameElements(cells, otherCells)) {
					return 0.0;
				} else if (this.getLayout().getHints().isBlocked(cells)) {
					return 0.0;
				} else {
					RequestData data = this.getLayout().getRequest().getData();
					// A single label cell that is the request's positioned object costs nothing.
					if (cells != null && cells.size() == 1 && data.getPayload() instanceof ObjectPosition) {
						ObjectPosition position = (ObjectPosition)data.getPayload();
						if (cells.get(0) == position.getObject()) {
							return 0.0;
						}
					}

					if (this.isNearLabel(cells)) {
						return 0.0;
					} else {
						double sum = 0.0;

						for(Iterator iterator = labels.iterator(); iterator.hasNext(); ) {
							Double value = (Double)iterator.next();
							sum += value * this.weight;
							if (flag) {
								break;
							}
						}

						return sum;
					}
				}
			} else {
				return 0.0;
			}
		}
	}

	/**
	 * Returns true only when the current edge maps to an owner other than itself and every cell is
	 * a vertex whose edge maps to that same owner. An empty cell list counts as true.
	 */
	private boolean isNearLabel(List cells) {
		ChainData chains = this.getContext().getSearchEngine();
		LayoutGraph graph = this.getContext().getGraph();
		Arc current = this.getLayout().getCurrentEdge();
		Object owner = chains.lookup(current);
		if (owner != null && owner != current) {
			Iterator iterator = cells.iterator();

			while(true) {
				while(true) {
					if (!iterator.hasNext()) {
						return true;
					}

					Object cell = iterator.next();
					if (cell instanceof Vertex) {
						Arc edgeRef = graph.toEdgeRef((Vertex)cell);
						Object cellOwner = chains.lookup(edgeRef);
						if (cellOwner == owner) {
							continue;
						}
					}

					return false;
				}
			}
		} else {
			return false;
		}
	}

	private static boolean sameElements(List first, List second) {
		boolean flag = LayoutStage.flag;
		// Equal sizes plus every distinct element of first being present in second counts as a
		// match, so [a, a, b] and [a, b, b] are treated as equal.
		if (first.size() != second.size()) {
			return false;
		} else {
			Set firstSet = new HashSet(first);
			Set secondSet = new HashSet(second);
			Iterator iterator = firstSet.iterator();

			while(iterator.hasNext()) {
				Object element = iterator.next();
				boolean contains = secondSet.contains(element);
				while(!contains) {
					contains = false;
					if (!flag) {
						return contains;
					}
				}
			}

			return true;
		}
	}
}
