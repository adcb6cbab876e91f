/*
 * Value kept for a bend vertex; the second constructor takes the current value out of another
 * provider.
 */
package app.graph.layout.mapping;

import app.layout2.Vertex;

class NodeValue implements ValueProvider {
	private Vertex node;
	private Object value;
	NodeValue(Vertex vertex, Object obj) {
		node = vertex;
		value = obj;
	}
	NodeValue(Vertex vertex, ValueProvider source) {
		value = source.getValue();
		node = vertex;
	}
	public Object getValue() {
		return value;
	}
}
