/*
 * Value bound to a label element; the second constructor stores the value another source returns
 * at that moment.
 */
package app.graph.layout.mapping;

import app.layout2.GraphSource;

class ValueHolder implements ValueSource {
	private final GraphSource element;
	private final Object value;
	ValueHolder(GraphSource label, Object obj) {
		this.element = label;
		this.value = obj;
	}
	ValueHolder(GraphSource label, ValueSource source) {
		this(label, source.getValue());
	}
	public Object getValue() {
		return value;
	}
}
