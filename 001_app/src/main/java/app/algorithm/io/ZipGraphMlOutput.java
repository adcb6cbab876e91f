/*
 * Writes the graph through a GraphMLZipFormat; if the URL is not a valid URI, the file part of the
 * URL is used as the path.
 */
package app.algorithm.io;

import io.graphml.GraphFormat;
import io.graphml.GraphMLZipFormat;

public class ZipGraphMlOutput extends AbstractGraphIo
{
	/**
	 * Constructs an ZipGraphMLOutput writer.
	 */
	public ZipGraphMlOutput()
	{
		super("ZipGraphMLOutput");
		setMode(AbstractGraphIo.OUTPUT_MODE);
	}

	protected GraphFormat createGraph()
	{
		return new GraphMLZipFormat();
	}
}
