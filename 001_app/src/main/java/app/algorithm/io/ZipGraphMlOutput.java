package app.algorithm.io;

import app.graphml.GraphIO;
import app.graphml.ZipGraphMlIO;

/**
 * Writer for zipped GraphML, left enabled.
 */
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

	protected GraphIO createGraph()
	{
		return new ZipGraphMlIO();
	}
}
