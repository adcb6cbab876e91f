package app.algorithm.io;

import app.graphml.GraphIO;
import app.graphml.XgmlIO;
import app.graphml.xgml.XgmlParser;

/**
 * Reader for the XGML format.
 */
public class XgmlInput extends AbstractGraphIo
{
	/**
	 * Constructs an XGMLInput reader.
	 */
	public XgmlInput()
	{
		super("XGMLInput");
		setMode(AbstractGraphIo.INPUT_MODE);
		// Creates a parser once and discards the instance.
		new XgmlParser();
	}

	protected GraphIO createGraph()
	{
		return new XgmlIO();
	}
}
