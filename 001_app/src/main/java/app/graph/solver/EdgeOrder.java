/*
 * Orders Event objects by key ascending, then at equal keys puts kind 0 before kind 1, then
 * compares the ranks of their nodes. Events equal in all three compare as 0, so Solver's sort sees
 * a TAG_A event at a key before a TAG_B event there.
 */
package app.graph.solver;

import java.util.Comparator;

public class EdgeOrder implements Comparator {
	private final Solver owner;

	public EdgeOrder(Solver owner) {
		this.owner = owner;
	}


	public int compare(Object l, Object r) {
		Event le = (Event)l;
		Event re = (Event)r;

		if (le.getKey() < re.getKey()) {
			return -1;
		}
			else if (le.getKey() > re.getKey()) {
				return 1;
			}

			else if (le.getKind() == 1 && re.getKind() == 0) {
				return 1;
			}
			else if (le.getKind() == 0 && re.getKind() == 1) {
				return -1;
			}

			else if (le.getNode().getRank() < re.getNode().getRank()) {
				return -1;
			}
				else if (le.getNode().getRank() > re.getNode().getRank()) {
					return 1;
				}
				else {
					return 0;
				}

			}
}
