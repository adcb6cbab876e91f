/*
 * Maps the integer kinds 0 to 6 to RouteStrategy objects and checks whether a kind can be used for
 * a node.
 */
package app.layout.tree;

import app.graph.Node;

class NodeKinds {

	static final int BACKWARD_SWEEP = 0;
	static final int FORWARD_SWEEP = 1;
	static final int CENTERED = 2;
	static final int CIRCULAR = 3;
	static final int LEVEL = 4;
	static final int SPAN = 5;
	static final int CHAIN = 6;

	private NodeKinds() {
	}

	static boolean isValidKind(Node node, int kind) {
		// CENTERED is only valid when the count of dummy neighbours equals the out-degree; for
		// example, a node with three out-edges needs three.
		if (kind == 2)
			return ChainRouter.countDummyNeighbours(node) == node.getOutDegree();
		
		return kind >= 0 && kind <= 6;
	}

	static RouteStrategy createKind(int kind) {
		if (kind == 0)
			return new BackwardSweepStrategy();
		if (kind == 1)
			return new ForwardSweepStrategy();
		if (kind == 2)
			return new CenteredStrategy();
		
		if (kind == 3)
			return new CircularKind();
		
		if (kind == 4)
			return new LevelLayout();
		if (kind == 5)
			return new SpanLayout();
		
		if (kind == 6)
			return new ChainLayout();
		
		// Any kind outside 0 to 6 gets here.
		throw new IllegalArgumentException();
	}
}
