/*
 * Loads the document at the URL into the graph: input mode makes the inherited run call read on a
 * GmlFormat instead of writing.
 */
package app.algorithm.io;

import io.graphml.GmlFormat;
import io.graphml.GraphFormat;

public class GmlInput extends AbstractGraphIo
{

	/**
	 * Constructs an GMLInput reader.
	 */
	public GmlInput()
	{
		super("GMLInput");
		setMode(AbstractGraphIo.INPUT_MODE);
	}

	protected GraphFormat createGraph()
	{
		return new GmlFormat();
	}
}
