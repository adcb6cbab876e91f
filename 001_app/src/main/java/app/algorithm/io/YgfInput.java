package app.algorithm.io;

import app.graphml.GraphIO;
import app.graphml.YgfIO;

/**
 * Reader for the YGF format.
 */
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

	protected GraphIO createGraph()
	{
		return new YgfIO();
	}
}
