package app.algorithm.io;

import app.table.editor.AppContext;
import app.graphml.GraphIO;
import app.graphml.TgfIO;

/**
 * Graph reader for the TGF format, with the same two label options as the writer.
 */
public class TgfInput extends AbstractGraphIo
{
	// Ressource keys
	final static String tgfInputName = "TGF_INPUT";
	final static String ignoreNodeLabelsKey = "IGNORE_NODE_LABELS";
	final static String ignoreEdgeLabelsKey = "IGNORE_EDGE_LABELS";

	/**
	 * Constructs an TGFInput reader.
	 */
	public TgfInput()
	{
		super(tgfInputName);
		setMode(AbstractGraphIo.INPUT_MODE);
	}

	protected AppContext createSettings()
	{
		AppContext context = new AppContext(getName());
		context.setBoolean(ignoreNodeLabelsKey, false);
		context.setBoolean(ignoreEdgeLabelsKey, false);
		return context;
	}

	protected void beforeRun()
	{
		AppContext context = getSettings();
		// The cast relies on createGraph returning a TgfIO; the options must be set before the
		// read starts.
		TgfIO graph = (TgfIO) getGraph2();
		graph.setIgnoreNodeLabels(context.getBoolean(ignoreNodeLabelsKey));
		graph.setIgnoreEdgeLabels(context.getBoolean(ignoreEdgeLabelsKey));
	}

	protected GraphIO createGraph()
	{
		return new TgfIO();
	}
}
