package app.algorithm;

import app.graph.Arc;
import app.overlay.ArrowType;
import app.overlay.ConnectorBase;
import app.overlay.EditableValue;

/**
 * A filter for edges whose arrow is {@link ArrowType#NONE} at exactly one end.
 */
class SameSideFilter extends FilterBase
{
	private final EditableValue graph;
	private final AbstractAlgorithm outer;

	/**
	 * Create a new edge filter.
	 */
	SameSideFilter(AbstractAlgorithm outer, EditableValue graph)
	{
		this.outer = outer;
		this.graph = graph;
	}

	/**
	 * Return whether exactly one end of the requested edge has the arrow {@link ArrowType#NONE}.
	 *
	 * @param  key the (possible) edge to query.
	 *
	 * @return <code>true</code> if exactly one end of the edge has the arrow {@link ArrowType#NONE},
	 *		   <code>false</code> otherwise.
	 */
	public boolean getBool(Object key)
	{
		// Keys that are not edges always yield false.
		if (key instanceof Arc)
		{
			ConnectorBase c = graph.getConnector((Arc) key);
			// True when the source has no arrow and the target has one, or the other way round.
			return (c.getSourceArrow() == ArrowType.NONE)
				== (c.getTargetArrow() != ArrowType.NONE);
		}

		return false;
	}
}
