/*
 * Writes the graph through a GmlXmlFormat to the canonical file path that the inherited run
 * derives from the URL.
 */
package app.algorithm.io;

import io.graphml.GraphFormat;
import io.graphml.GmlXmlFormat;

public class XgmlOutput extends AbstractGraphIo
{
	/**
	 * Constructs an XGMLOutput writer.
	 */
	public XgmlOutput()
	{
		super("XGMLOutput");
		setMode(AbstractGraphIo.OUTPUT_MODE);
		setEnabled(false);
	}

	protected GraphFormat createGraph()
	{
		return new GmlXmlFormat();
	}
}
