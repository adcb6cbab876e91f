/*
 * Per-edge data kept in GraphDataMappings: the edge, its label object, a kind byte and an optional
 * key naming another edge, which getEdge resolves through the mappings each time it is called.
 */
package app.graph.layout.mapping;

import app.graph.Arc;

class EdgeValue implements EdgeInfo {
	private Arc edge;
	private Object label;
	private Object targetKey = null;
	private byte kind;
	private GraphDataMappings mappings;

	EdgeValue(Arc arc, Object label, byte kind, GraphDataMappings p) {
		this.edge = arc;
		this.label = label;
		this.kind = kind;
		this.mappings = p;
	}
	EdgeValue(Arc arc, Object label, Object key, GraphDataMappings p) {
		this.edge = arc;
		this.label = label;
		this.targetKey = key;
		this.mappings = p;
		// This constructor sets kind 1 for every edge built with a target key.
		kind = 1;
	}
	EdgeValue(Arc arc, EdgeInfo value) {
		// value must be an EdgeValue; the new one keeps all its fields except the edge.
		EdgeValue view = (EdgeValue) value;
		this.edge = arc;
		this.label = view.label;
		this.kind = view.kind;
		this.mappings = view.mappings;
		this.targetKey = view.targetKey;
	}
	public byte getKind() {
		return kind;
	}
	public Object getLabel() {
		return label;
	}
	public Arc getEdge() {
		// Gives null when no target key was set, since findEdge returns null for null.
		return mappings.findEdge(targetKey);
	}
	static Arc edgeOf(EdgeValue value) {
		return value.edge;
	}
	static byte setKind(EdgeValue value, byte i) {
		value.kind = i;
		return i;
	}
	static Object targetOf(EdgeValue view) {
		return view.targetKey;
	}
}
