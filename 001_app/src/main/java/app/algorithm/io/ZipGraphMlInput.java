/*
 * Loads the document at the URL into the graph; in input mode the inherited run calls read on a
 * GraphMLZipFormat.
 */
package app.algorithm.io;

import io.graphml.GraphFormat;
import io.graphml.GraphMLZipFormat;

public class ZipGraphMlInput extends AbstractGraphIo
{
	/**
	 * Constructs an ZipGraphMLInput reader.
	 */
	public ZipGraphMlInput()
	{
		super("ZipGraphMLInput");
		setMode(AbstractGraphIo.INPUT_MODE);
	}

	protected GraphFormat createGraph()
	{
		return new GraphMLZipFormat();
	}
}
