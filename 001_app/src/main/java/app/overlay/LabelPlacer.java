package app.overlay;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import app.geom.Bounds;
import app.geom.Distance;
import app.geom.DoubleRect;
import app.geom.Rect;
import app.graph.ItemList;

/**
 * A label model which places labels around the features of a node.
 * Each label is placed at a fixed distance away from the bounds
 * of its feature.
 */
public class LabelPlacer implements app.layout2.LabelModel
{


	/** The label is placed in the northern part. */
	public static final byte NORTH = 0;

	/** The label is placed in the southern part. */
	public static final byte SOUTH = 1;

	/** The label is placed in the eastern part. */
	public static final byte EAST = 2;

	/** The label is placed in the western part. */
	public static final byte WEST = 3;

	/** The label is placed in the central part. */
	public static final byte CENTER = 4;

	/** The available positions of this model. */
	private static final byte[] POSITIONS =
		{NORTH, SOUTH, EAST, WEST, CENTER};

	/** The distance to the feature. */
	private final double distance;

	/** Determines whether candidates are limited to the feature
	 *  that a label is bound to. */
	private final boolean rotating;



	/**
	 * Creates a new label placer for a specified distance
	 * away from the feature.
	 * @param distance the distance to the feature
	 */
	public LabelPlacer(double distance)
	{
		// Rotating defaults to true, so only the feature that a label is bound to provides
		// candidates.
		this(distance, true);
	}



	/**
	 * Creates a new label placer for a position which is
	 * a specified distance away from the feature.
	 * @param distance the distance to the feature
	 * @param rotating if set, only the feature that a label is
	 *   bound to provides candidates
	 * @see #isRotating()
	 * @see #getLabeledFeature
	 */
	public LabelPlacer(double distance, boolean rotating)
	{
		this.rotating = rotating;
		this.distance = distance;
	}



	/**
	 * Obtains the distance of the labels to the anchor feature.
	 */
	public double getDistance()
	{
		return this.distance;
	}



	/**
	 * Determines whether candidate positions are limited to the
	 * feature that a label is bound to.
	 * @return {@code true} if only the bound feature is used
	 * @see #createLabelList
	 */
	public boolean isRotating()
	{
		return this.rotating;
	}



	/**
	 * {@inheritDoc}
	 * @see #findFeature
	 */

	public Object toLabelValue(DoubleRect bounds,
		app.layout2.NodeLayout node)
	{
		// With a NaN coordinate every distance comparison in the search would be false, and the
		// search would fall back to the initial value.
		if (LabelPlacer.hasNaNBounds(bounds))
			throw new IllegalArgumentException
				("Invalid label bounds: " + bounds);
		final Distance center = bounds.getAnchor();
		final Bounds size = bounds.getSize();
		// The anchor is taken as the lower-left corner of the label; for example, anchor (10, 20)
		// and size 4 × 2 give a rectangle at (10, 18).
		return this.searchBestModel(new Rect(
			center.getX(),
			center.getY() - size.getHeight(),
			size.getWidth(), size.getHeight()), node);
	}



	/**
	 * Seeks the model whose position is nearest to the center
	 * of the label.
	 * @param bounds the bounds of the current label
	 * @param node the anchor for that label
	 * @return the best model or
	 *  <code>createInitialValue()</code>
	 * @see #createInitialValue
	 */
	private Object searchBestModel(Rect bounds,
		app.layout2.NodeLayout node)
	{
		Tagged best = null;
		if (node instanceof ConnectionEnd)
		{
			final ConnectionEnd bendModel = (ConnectionEnd) node;
			if (bendModel.featureCount() > 0)
			{
				// search best match-up
				double ds, dsBest = Double.POSITIVE_INFINITY;
				final Distance c = bounds.getCenter();
				Iterator it = bendModel.featureIterator();
				while (it.hasNext())
				{
					NodePort feature = (NodePort) it.next();
					// The strict less-than keeps the first candidate on ties, in feature order and
					// then in POSITIONS order, so NORTH wins over SOUTH at equal distance.
					for (int i = 0; i < LabelPlacer.POSITIONS.length; ++i)
						if ((ds = Distance.distanceBetween(c,
							computeAnchorPosition(bounds, feature,
								LabelPlacer.POSITIONS[i]))) < dsBest)
						{
							dsBest = ds;
							best = new Tagged(bendModel
								.modelOf(feature), POSITIONS[i]);
						}
				}
			}
		}
		// Anchors that are not a ConnectionEnd, or that have no features, fall back to the initial
		// value.
		return best != null ? best : createInitialValue();
	}



	/**
	 * Creates the initial value for this model.
	 */
	public Object createInitialValue()
	{
		// The initial model carries a null feature key.
		return new Tagged(null, NORTH);
	}



	public DoubleRect createLabelBounds(Bounds size,
		app.layout2.NodeLayout node, Object model)
	{
		final Distance p = computePosition(size, node, model);
		// The anchor passed on lies one label height below the computed top-left point; top-left
		// (5, 7) with height 3 gives (5, 10).
		return new DoubleRect(new Distance(p.getX(),
			p.getY() + size.getHeight()), size);
	}



	/**
	 * Computes the position for a label in the specified model,
	 * size and anchor element.
	 * @param size the label size
	 * @param node the anchor source element for the label layout
	 * @param model the model whose position is processed
	 * @return the top-left location of the label bound
	 */
	private Distance computePosition(
		Bounds size, app.layout2.NodeLayout node, Object model)
	{
		if (node instanceof ConnectionEnd)
		{
			// toModel throws for a model of another type before the feature lookup is made.
			final Tagged m = toModel(model);
			final NodePort feature = findFeature((ConnectionEnd)
				node, model);
			if (feature != null)
				return computeAnchorPosition(size, feature, m.kind);
			// use the default position if no feature can be found
		}
		// Used for anchors that are not a ConnectionEnd, and when the feature of the model cannot
		// be found.
		return computeDefaultPosition(size, node);
	}



	/**
	 * Computes the default position, centered on the node.
	 * @param size the label size
	 * @param node the anchor source element for the label layout
	 * @return the top-left location of the label bound
	 */
	private Distance computeDefaultPosition(
		Bounds size, app.layout2.NodeLayout node)
	{
		// Centers the label on the node; a node at x 0 with width 10 and a label of width 4 give x
		// 3.
		return new Distance(node.getX() + (node.getWidth()
			- size.width) * 0.5, node.getY() + (node.getHeight() - size.height) * 0.5);
	}



	/**
	 * Creates the list of label candidates: one for each position of
	 * each candidate feature, or a single default candidate.
	 * @param gs the label source
	 * @param source the node that owns the label
	 * @return a non-empty list of candidates
	 */
	public ItemList createLabelList(app.layout2.GraphSource gs,
		app.layout2.NodeLayout source)
	{
		final ItemList list = new ItemList();
		NodePort feature;
		Object m;
		if (source instanceof ConnectionEnd)
		{
			final ConnectionEnd bend = (ConnectionEnd) source;
			final Iterator it = candidateIterator(gs, bend);
			if (it.hasNext())
			{
				// The bounds of the label source serve as the label size for every candidate.
				final Rect anchor = gs.getBounds();
				while (it.hasNext())
				{
					feature = (NodePort) it.next();
					m = bend.modelOf(feature);
					for (int i = 0; i < LabelPlacer.POSITIONS.length; ++i)
						list.add(new app.layout2.NodePorts(
							computeAnchorPosition(anchor, feature,
								LabelPlacer.POSITIONS[i]), anchor,
							new Tagged(m, LabelPlacer.POSITIONS[i]), gs, true));
				}
			}
		}
		// Guarantees at least one candidate: the node-centered default with the initial model.
		if (list.isEmpty())
		{
			final Rect anchor = gs.getBounds();
			list.add(new app.layout2.NodePorts(
				computeDefaultPosition(anchor, source), anchor,
				this.createInitialValue(), gs, true));
		}
		return list;
	}



	/**
	 * Determines the features that provide label candidates.
	 * @param gs the label source
	 * @param source the node that owns the label
	 * @return an iterator with the candidate features
	 */
	private Iterator candidateIterator(app.layout2.GraphSource gs,
		ConnectionEnd source)
	{
		// In rotating mode, a label whose value is not a model of this placer gets no feature
		// candidates and thus only the default.
		if (source.featureCount() <= 0 || (this.isRotating() ?
			!LabelPlacer.isModel(gs.getValue()) : false))
			return Collections.EMPTY_LIST.iterator();
		else
			if (this.isRotating())
			{
				// only the feature the label is bound to
				final NodePort edge = findFeature(
					source, gs.getValue());
				if (edge != null)
				{
					final ArrayList list = new ArrayList(1);
					list.add(edge);
					return list.iterator();
				}
				return Collections.EMPTY_LIST.iterator();
			}
		// Non-rotating mode offers every feature, so a label may move to another feature.
		return source.featureIterator();
	}



	/**
	 * Computes the location of a label at a position relative to a feature.
	 * @param size the label size
	 * @param source the feature
	 * @param p the position desired
	 * @return the top left coordinates of the label
	 */
	private Distance computeAnchorPosition(
		Bounds size, NodePort source, byte p)
	{
		// All positions are measured from the feature center. For a feature at (0, 0) of size 10 ×
		// 6, distance 2 and label 4 × 2, EAST gives (12, 2), NORTH (3, −4) and SOUTH (3, 8).
		final Rect si = source.getBounds();
		final double w = si.getWidth(), h = si.getHeight();
		final double cx = si.getX() + 0.5 * w, cy = si.getY() + 0.5 * h;
		switch (p)
		{
		case EAST:
			return new Distance(cx + 0.5 * w + this.distance, cy - 0.5 * size.getHeight());
		case WEST:
			return new Distance(cx - 0.5 * w - this.distance - size.getWidth(), cy - 0.5
				* size.getHeight());
		case NORTH:
			return new Distance(cx - 0.5 * size.getWidth(),
				cy - 0.5 * h - distance - size.getHeight());
		case SOUTH:
			return new Distance(cx - size.getWidth() * 0.5, cy + 0.5 * h
				+ distance);
		case CENTER:
			return new Distance(cx - size.getWidth() * 0.5, cy - size.getHeight()
				* 0.5);
		default:
			// Reached only for values other than the five position constants.
			throw new IllegalArgumentException("Invalid position: " + p);
		}
	}



	/**
	 * Creates a model that describes the position of a label
	 * relative to a specified feature.
	 * @param source the feature to which the label is bound
	 * @param p the position of the label; one of the position
	 *   constants of this class
	 * @return a new model for the specified feature
	 * @see #getLabeledFeature
	 */
	public static Object createModel(NodePort source, byte p)
	{
		switch (p)
		{
			case NORTH:
			case SOUTH:
			case EAST:
			case WEST:
			case CENTER:
				// The model stores the key of the feature, not the feature itself.
				return new Tagged(NodePort.keyOf(source), p);
			default:
				throw new IllegalArgumentException("Invalid position: " + p);
		}
	}



	/**
	 * Determines whether the specified object is a model of this
	 * label placer.
	 * @param model the object to check
	 * @return {@code true} if the object is a model of this class
	 */
	static boolean isModel(Object model)
	{
		return (model instanceof Tagged);
	}



	/**
	 * Determines the position stored in a model of this placer.
	 * @param model a model of this placer
	 * @return the position with respect to the feature
	 */
	public static byte getPosition(Object model)
	{
		return toModel(model).kind;
	}



	/**
	 * Obtains the feature to which a specified label is bound.
	 * @param label the label
	 * @return the feature, or {@code null} if the label has no
	 *   model of this placer or no host
	 */
	public static NodePort getLabeledFeature(CanvasLabel label)
	{
		if (isModel(label.getValue()))
		{
			final ConnectionEnd host = label.getHost();
			if (host != null)
				return findFeature(host, label.getValue());
		}
		return null;
	}



	/**
	 * Looks up the feature of a node for a specified label model.
	 * @param source the node whose features are searched
	 * @param model a model of this placer
	 * @return the feature, or {@code null}
	 */
	public static NodePort findFeature(
		ConnectionEnd source, Object model)
	{
		return source.featureFor(toModel(model).value);
	}



	/**
	 * Returns all labels that are bound to the given feature.
	 * @param feature the feature for which labels are collected
	 * @return a list of labels, possibly empty but never null
	 */
	public static Collection findLabels(
		NodePort feature)
	{
		final ArrayList list = new ArrayList(1);
		final ConnectionEnd source = feature.getEnd();
		// An empty list is returned for features without an end, or whose end has no labels.
		if (source == null || source.labelCount() <= 0) return list;
		final Object model = source.modelOf(feature);
		for (int i = 0, n = source.labelCount(); i < n; ++i)
		{
			CanvasLabel label = source.labelAt(i);
			if (!isModel(label.getValue())) continue;
			// Keys are compared by identity, not by equals, so a label matches only if it holds
			// the very object that modelOf returned.
			if (model == LabelPlacer.
				toModel(label.getValue()).value)
				list.add(label);
		}
		return list;
	}



	/**
	 * Checks whether the specified rectangle has an undefined value.
	 * @param bounds the label bounds
	 * @return {@code true} if one of the coordinates
	 *  is not a number
	 */
	static boolean hasNaNBounds(DoubleRect bounds)
	{
		double t = bounds.getX();
		// The assignments to t only feed the chain; the result depends only on whether any of the
		// six values is NaN. Infinite values pass.
		if (Double.isNaN(t) || Double.isNaN(t = bounds.getY())
			|| Double.isNaN(t = bounds.getAnchorX())
			|| Double.isNaN(t = bounds.getAnchorY())
			|| Double.isNaN(t = bounds.getWidth())
			|| Double.isNaN(t = bounds.getHeight()))
			return true;
		return false;
	}



	/**
	 * Casts the given argument to the model type of this placer.
	 * @param model the model to be checked
	 * @return the model cast to the internal model
	 * @exception IllegalArgumentException if the argument has
	 *   another type
	 */
	static Tagged toModel(Object model)
	{
		try
		{
			// A null model passes the cast and yields null; callers that then read its fields
			// throw NullPointerException.
			return (Tagged) model;
		}
		catch (ClassCastException ex)
		{
			throw new IllegalArgumentException("Invalid model parameter type.");
		}
	}



	/** Loads a class by name, reporting a missing class
	 *  as {@code NoClassDefFoundError}. */
	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException ex)
		{
			// The checked exception becomes an error, so callers need no catch; the message is
			// kept, but the exception is not attached as the cause.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
