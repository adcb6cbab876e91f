/*
 * Graph that creates expansion states and source-to-target cost states bound to itself.
 */
package app.graph.route;

import app.graph.Graph;
import app.graph.Node;

class GraphFactoryImpl extends Graph {

	ExpansionState createExpansionState() {
		return new ExpansionState(this);
	}

	CostState createCostState(Node source, Node target) {
		return new CostState(this, source, null, target, null, 0, 0);
	}

}
