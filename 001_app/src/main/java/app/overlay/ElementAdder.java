/*
 * A pending search whose update step queues a node group iterator built over itself.
 */
package app.overlay;

import app.graph.group.GraphContext;

class ElementAdder
	extends AbstractPendingSearch
{
	ElementAdder(EditableValue g, GraphContext c, int f) {
		super(g,c,f);
	}

	void update() {
		pending.add(new NodeGroupIterator(this));
	}
	
}
