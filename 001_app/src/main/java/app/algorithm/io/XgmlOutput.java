package app.algorithm.io;

import app.graphml.GraphIO;
import app.graphml.XgmlIO;

/**
 * Writer for the XGML format, created disabled.
 */
public class XgmlOutput extends AbstractGraphIo
{
	/**
	 * Constructs an XGMLOutput writer.
	 */
	public XgmlOutput()
	{
		super("GMLOutput");
		setMode(AbstractGraphIo.OUTPUT_MODE);
		setEnabled(false);
	}

	protected GraphIO createGraph()
	{
		return new XgmlIO();
	}
}
