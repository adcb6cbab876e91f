/*
 * Collects nodes from visited pairs into the given set: the first node always, the second unless
 * it is null or the group node.
 */
package layout.ports.placement;

import app.graph.Node;
import java.util.Set;

class ChildCollector implements NodePairVisitor {
	private final Node groupNode;
	private final Set result;

	ChildCollector(final Node node, final Set set) {
        this.groupNode = node;
        this.result = set;
	}

	public void visitPair(final Node object, final Node object2) {
		// The group node test is by identity, so an equal but distinct node object is still added.
		if (object2 != null && object2 != groupNode) {
            this.result.add(object2);
		}
        this.result.add(object);
	}
}
