package app.overlay;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Map;
import java.util.WeakHashMap;

import app.geom.Rect;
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
	public NodeLayout nodeBoxOf(Object instance) {
		// Only elements present at construction ask the delegate. A NullPointerException from the
		// delegate makes the graph answer instead.
		if (this.firstKeys.containsKey(instance)) {
			try {
				return this.fallback.nodeBoxOf(instance);
			} catch (NullPointerException exception) {
				return this.base.nodeBoxOf(instance);
			}
		}
		return this.base.nodeBoxOf(instance);
	}

	/** Cf. {@link DrawableSource#findSecondary(Object)}. */
	@Override
	public Polyline edgePointsOf(Object instance) {
		// Same rule for arcs: remembered arcs ask the delegate first, and any other arc goes
		// straight to the graph.
		if (this.secondKeys.containsKey(instance)) {
			try {
				return this.fallback.edgePointsOf(instance);
			} catch (NullPointerException exception) {
				return this.base.edgePointsOf(instance);
			}
		}
		return this.base.edgePointsOf(instance);
	}

	/** Cf. {@link DrawableSource#findPrimaryArray(Object)}. */
	@Override
	public GraphSource[] childNodesOf(Object instance) {
		if (this.firstKeys.containsKey(instance)) {
			try {
				return this.fallback.childNodesOf(instance);
			} catch (NullPointerException exception) {
				return this.base.childNodesOf(instance);
			}
		}
		return this.base.childNodesOf(instance);
	}

	/** Cf. {@link DrawableSource#findSecondaryArray(Object)}. */
	@Override
	public Vertex[] edgeArrayOf(Object instance) {
		if (this.secondKeys.containsKey(instance)) {
			try {
				return this.fallback.edgeArrayOf(instance);
			} catch (NullPointerException exception) {
				return this.base.edgeArrayOf(instance);
			}
		}
		return this.base.edgeArrayOf(instance);
	}

	/** Cf. {@link DrawableSource#computeBounds()}. */
	public Rectangle computeBounds() {
		// Starts from the delegate's rectangle. Only nodes and arcs that were not in the graph at
		// construction are added to it below.
		Rectangle rectangle = fallbackBounds();
		NodeIterator iterator1 = this.base.nodes();
		while (iterator1.hasNext()) {
			try {
				if (!this.firstKeys.containsKey(iterator1.getFirst()))
					addTo(this.base.nodeBounds(iterator1.getFirst()), rectangle);
			} catch (NullPointerException exception) {
				throw exception;
			}

			iterator1.advance();
		}
		ArcIterator iterator2 = this.base.arcs();
		while (iterator2.hasNext()) {
			try {
				if (!this.secondKeys.containsKey(iterator2.getNode()))
					addTo(this.base.arcBounds(iterator2.getNode()), rectangle);
			} catch (NullPointerException exception) {
				throw exception;
			}

			iterator2.advance();
		}
		return rectangle;
	}

	/**
	 * The rectangle around the delegate's boxes of the nodes and the bends of the arcs that were in
	 * the graph at construction.
	 */
	private Rectangle fallbackBounds() {
		Rectangle rectangle = null;
		for (Object node : this.firstKeys.keySet()) {
			NodeLayout box = this.fallback.nodeBoxOf(node);
			rectangle = addTo(new Rect(box.getX(), box.getY(), box.getWidth(), box.getHeight()), rectangle);
		}
		for (Object arc : this.secondKeys.keySet()) {
			Polyline path = this.fallback.edgePointsOf(arc);
			for (int i = 0; path != null && i < path.pointCount(); i++)
				rectangle = addTo(new Rect(path.getPoint(i).x, path.getPoint(i).y, 0, 0), rectangle);
		}
		return rectangle != null ? rectangle : new Rectangle();
	}

	/** Adds the rectangle r to rectangle, or makes it from r when rectangle is null. */
	private static Rectangle addTo(Rect r, Rectangle rectangle) {
		Rectangle2D.Double box = new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
		if (rectangle == null)
			return box.getBounds();
		rectangle.add(box);
		return rectangle;
	}

}
