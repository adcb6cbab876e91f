/*
 * Loads the document at the URL into the graph: input mode makes the inherited run call read on a
 * GraphMLIO.
 */
package app.algorithm.io;

import io.graphml.GraphFormat;
import io.graphml.GraphMLIO;

public class GraphMlInput extends AbstractGraphIo
{
	public static final String validationKey = "VALIDATION";

	/**
	 * Constructs an GraphMLInput reader.
	 */
	public GraphMlInput()
	{
		super("GraphMLInput");
		// Needed, because the inherited default mode is output.
		setMode(AbstractGraphIo.INPUT_MODE);
	}

	protected GraphFormat createGraph()
	{
		return new GraphMLIO();
	}
}
