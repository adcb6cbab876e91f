/*
 * Edge whose weight is a settable cost instead of one; it always reports as a leaf and never as
 * active.
 */
package matching.search;

public class WeightedEdge extends Edge {
	int cost;

		public WeightedEdge (Vertex node1, Vertex node2, int cost) {
			super(node1, node2);
			this.cost = cost;
		}

		int weight() {
			return cost;
		}

		void setWeight (int weight) {
			this.cost = weight;
		}

		boolean isLeaf() {
			return true;
		}

		boolean isActive() {
			return false;
		}
	}
