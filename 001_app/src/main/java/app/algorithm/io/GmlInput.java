package app.algorithm.io;

import app.graphml.GmlIO;
import app.graphml.GraphIO;

/**
 * Reader for the GML format.
 */
public class GmlInput extends AbstractGraphIo
{

	/**
	 * Constructs an GMLInput reader.
	 */
	public GmlInput()
	{
		super("GMLInput");
		setMode(AbstractGraphIo.INPUT_MODE);
	}

	protected GraphIO createGraph()
	{
		return new GmlIO();
	}
}
