package app.algorithm.io;

import app.graphml.GraphIO;
import io.graphml.GraphMLIO;

/**
 * Reader for GraphML; the validation key is public so other code can use it.
 */
public class GraphMlInput extends AbstractGraphIo
{
	public static final String validationKey = "VALIDATION";

	/**
	 * Constructs an GraphMLInput reader.
	 */
	public GraphMlInput()
	{
		super("GraphMLInput");
		setMode(AbstractGraphIo.INPUT_MODE);
	}

	protected GraphIO createGraph()
	{
		return new GraphMLIO();
	}
}
