package app.algorithm.io;

import app.graphml.GraphIO;
import app.graphml.YgfIO;

/**
 * Writer for the YGF format, created disabled.
 */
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

	protected GraphIO createGraph()
	{
		return new YgfIO();
	}
}
