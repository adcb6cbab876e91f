package app.algorithm.io;

import app.graphml.GmlIO;
import app.graphml.GraphIO;

/**
 * Writer for the GML format, created disabled.
 */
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

	protected GraphIO createGraph()
	{
		return new GmlIO();
	}
}
