/*
 * Output mode makes the inherited run write the graph through a GmlFormat to the file path
 * resolved from the URL.
 */
package app.algorithm.io;

import io.graphml.GmlFormat;
import io.graphml.GraphFormat;

public class GmlOutput extends AbstractGraphIo
{
	/**
	 * Constructs an GMLOutput writer.
	 */
	public GmlOutput()
	{
		super("GMLOutput");
		setMode(AbstractGraphIo.OUTPUT_MODE);
		setEnabled(false);
	}

	protected GraphFormat createGraph()
	{
		return new GmlFormat();
	}
}
