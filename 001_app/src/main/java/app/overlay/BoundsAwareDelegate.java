package app.overlay;

import java.awt.Rectangle;
import java.util.Map;
import java.util.WeakHashMap;

import app.graph.ArcIterator;
import app.graph.NodeIterator;
import app.layout2.DrawableSource;
import app.layout2.GraphSource;
import app.layout2.NodeLayout;
import app.layout2.Polyline;
import app.layout2.Vertex;

/**
 * Drawable source that answers for the nodes and arcs present in the graph at
 * construction time from a delegate, and for all other elements from the graph
 * itself. If the delegate throws a {@link NullPointerException}, the graph
 * answers instead.
 */
final class BoundsAwareDelegate implements DrawableSource {

	/** Nodes of the graph at construction time (weak keys). */
	private final Map firstKeys;

	/** Arcs of the graph at construction time (weak keys). */
	private final Map secondKeys;

	/** The graph that answers for all other elements. */
	private final EditableValue base;

	/** The delegate that answers for the remembered elements. */
	private final DrawableSource fallback;

	/**
	 * Creates the wrapper; remembers the current nodes and arcs of
	 * {@code baseGraph}.
	 *
	 * @param baseGraph the graph that answers for all other elements
	 * @param delegate  the delegate that answers for the remembered elements
	 */
	BoundsAwareDelegate(EditableValue baseGraph, DrawableSource delegate) {
		super();
		this.base = baseGraph;
		this.fallback = delegate;
		// Weak keys let remembered nodes and arcs be collected once nothing else refers to them;
		// only the keys matter, so the values stay null.
		this.firstKeys = new WeakHashMap();
		NodeIterator iterator1 = baseGraph.nodes();
		while (iterator1.hasNext()) {
			this.firstKeys.put(iterator1.getFirst(), null);

			iterator1.advance();
		}
		this.secondKeys = new WeakHashMap();
		ArcIterator iterator2 = baseGraph.arcs();
		while (iterator2.hasNext()) {
			this.secondKeys.put(iterator2.getNode(), null);

			iterator2.advance();
		}
	}

	/** Cf. {@link DrawableSource#findPrimary(Object)}. */
	@Override
	public NodeLayout findPrimary(Object instance) {
		// Only elements present at construction ask the delegate. A NullPointerException from the
		// delegate makes the graph answer instead.
		if (this.firstKeys.containsKey(instance)) {
			try {
				return this.fallback.findPrimary(instance);
			} catch (NullPointerException exception) {
				return this.base.layoutOf(instance);
			}
		}
		return this.base.layoutOf(instance);
	}

	/** Cf. {@link DrawableSource#findSecondary(Object)}. */
	@Override
	public Polyline findSecondary(Object instance) {
		// Same rule for arcs: remembered arcs ask the delegate first, and any other arc goes
		// straight to the graph.
		if (this.secondKeys.containsKey(instance)) {
			try {
				return this.fallback.findSecondary(instance);
			} catch (NullPointerException exception) {
				return this.base.polylineOf(instance);
			}
		}
		return this.base.polylineOf(instance);
	}

	/** Cf. {@link DrawableSource#findPrimaryArray(Object)}. */
	@Override
	public GraphSource[] findPrimaryArray(Object instance) {
		if (this.firstKeys.containsKey(instance)) {
			try {
				return this.fallback.findPrimaryArray(instance);
			} catch (NullPointerException exception) {
				return this.base.sourcesOf(instance);
			}
		}
		return this.base.sourcesOf(instance);
	}

	/** Cf. {@link DrawableSource#findSecondaryArray(Object)}. */
	@Override
	public Vertex[] findSecondaryArray(Object instance) {
		if (this.secondKeys.containsKey(instance)) {
			try {
				return this.fallback.findSecondaryArray(instance);
			} catch (NullPointerException exception) {
				return this.base.verticesOf(instance);
			}
		}
		return this.base.verticesOf(instance);
	}

	/** Cf. {@link DrawableSource#computeBounds()}. */
	@Override
	public Rectangle computeBounds() {
		// Starts from the delegate's rectangle. Only nodes and arcs that were not in the graph at
		// construction are added to it below.
		Rectangle rectangle = this.fallback.computeBounds();
		NodeIterator iterator1 = this.base.nodes();
		while (iterator1.hasNext()) {
			try {
				if (!this.firstKeys.containsKey(iterator1.getFirst()))
					this.base.nodeBounds(iterator1.getFirst()).addTo(rectangle);
			} catch (NullPointerException exception) {
				throw exception;
			}

			iterator1.advance();
		}
		ArcIterator iterator2 = this.base.arcs();
		while (iterator2.hasNext()) {
			try {
				if (!this.secondKeys.containsKey(iterator2.getNode()))
					this.base.arcBounds(iterator2.getNode()).addTo(rectangle);
			} catch (NullPointerException exception) {
				throw exception;
			}

			iterator2.advance();
		}
		return rectangle;
	}

}
