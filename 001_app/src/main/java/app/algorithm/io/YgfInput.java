/*
 * Loads the document at the URL into the graph by calling read on a YgfFormat.
 */
package app.algorithm.io;

import io.graphml.GraphFormat;
import io.graphml.YgfFormat;

public class YgfInput extends AbstractGraphIo
{

	/**
	 * Constructs an YGFInput reader.
	 */
	public YgfInput()
	{
		super("YGFInput");
		setMode(AbstractGraphIo.INPUT_MODE);
	}

	protected GraphFormat createGraph()
	{
		return new YgfFormat();
	}
}
