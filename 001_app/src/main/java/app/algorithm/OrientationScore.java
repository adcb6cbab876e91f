/*
 * Scores an edge from the arrows of its connector: 1 when only the target end has an arrow, -1
 * when only the source end has one, and 0 when both ends or neither end have one.
 */
package app.algorithm;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.overlay.ArrowType;
import app.overlay.ConnectorBase;
import app.overlay.EditableValue;

/**
 * Scores an edge by the arrow types at its ends.
 */
final class OrientationScore extends AbstractFilter
{
	final EditableValue graph;

	OrientationScore(EditableValue graph)
	{
		this.graph = graph;
	}

	public double getDouble(Object key)
	{
		try
		{
			ConnectorBase c = graph.getConnector((Arc) key);
			try
			{
				if (c.getSourceArrow() == ArrowType.NONE
            && c.getTargetArrow() != ArrowType.NONE)
				{
					return 1;
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			try
			{
				if (c.getTargetArrow() != ArrowType.NONE
            || c.getSourceArrow() == ArrowType.NONE)
				{
					return 0;
				}
				else
				{
					return -1;
				}
			}
			catch (Exception e)
			{
				throw e;
			}
		}
		catch (Exception e)
		{
			// Any exception thrown while reading the connector or its arrows gives the score 1.
			return 1;
		}
	}
}
