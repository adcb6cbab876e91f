package app.algorithm.io;

import app.graphml.GraphIO;
import app.graphml.ZipGraphMlIO;

/**
 * Reader for zipped GraphML.
 */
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

	protected GraphIO createGraph()
	{
		return new ZipGraphMlIO();
	}
}
