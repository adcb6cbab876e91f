/*
 * Writes the graph through a YgfFormat to the canonical file path derived from the URL.
 */
package app.algorithm.io;

import io.graphml.GraphFormat;
import io.graphml.YgfFormat;

public class YgfOutput extends AbstractGraphIo
{
	/**
	 * Constructs an YGFOutput writer.
	 */
	public YgfOutput()
	{
		super("YGFOutput");
		setMode(AbstractGraphIo.OUTPUT_MODE);
		setEnabled(false);
	}

	protected GraphFormat createGraph()
	{
		return new YgfFormat();
	}
}
