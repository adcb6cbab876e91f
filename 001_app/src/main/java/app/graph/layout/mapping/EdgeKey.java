/*
 * Wraps an edge as a hash key whose equality follows the owner's flag bits. Bit 2 compares
 * endpoints by direction, and without it either orientation matches. Bit 4 also compares the
 * graph's extra value for the edge, and bit 1 also requires the edges themselves to be equal.
 * hashCode mixes in the same parts under the same bits, so equal keys hash alike.
 */
package app.graph.layout.mapping;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Node;

class EdgeKey {
	private Object extraValue;

	private Arc edge;
	private final PathList owner;
	public EdgeKey(PathList owner, Arc arc) {
		this.owner = owner;
		this.edge = arc;
		Attributes attrs = edge.getGraph().getAttribute(PathList.EXTRA_VALUE_KEY);
		// The extra value is read once, here, and is null when the graph has no such attribute.
		this.extraValue = attrs == null ? null : attrs.get(arc);
	}
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		EdgeKey that = (EdgeKey) obj;
		Node s1 = that.edge.getSource();
		Node t1 = that.edge.getTarget();
		if ((PathList.flagsOf(owner) & 2) != 0) {
			if (s1 != edge.getSource() || t1 != edge.getTarget())
				return false;
		} else
			if (!(s1 == edge.getSource() && t1 == edge.getTarget() || s1 == edge
					.getTarget()
					&& t1 == edge.getSource()))
				return false;
		if ((PathList.flagsOf(owner) & 4) != 0) {
			if (extraValue != null
					? !extraValue.equals(that.extraValue)
					: that.extraValue != null)
				return false;
		}
		if ((PathList.flagsOf(owner) & 1) != 0) {
			if (edge != null
					? !edge.equals(that.edge)
					: that.edge != null)
				return false;
		}
		return true;
	}
	public int hashCode() {
		int result;
		if ((PathList.flagsOf(owner) & 2) != 0)
			result = 31 * edge.getSource().hashCode()
					+ edge.getTarget().hashCode();
		else {
			{
				// Ordering the endpoints by index makes an edge from a to b hash like one from b
				// to a, as undirected equals requires.
				boolean normalized = edge.getSource().getIndex() < edge
						.getTarget().getIndex();
				result = 31
						* (normalized ? edge.getSource().hashCode() : edge
								.getTarget().hashCode())
						+ (normalized ? edge.getTarget().hashCode() : edge
								.getSource().hashCode());
			}
		}
		result = 31
				* result
				+ (extraValue != null
						&& (PathList.flagsOf(owner) & 4) != 0
						? extraValue.hashCode()
						: 0);
		result = 31
				* result
				+ (edge != null
						&& (PathList.flagsOf(owner) & 1) != 0
						? edge.hashCode()
						: 0);
		return result;
	}
}
