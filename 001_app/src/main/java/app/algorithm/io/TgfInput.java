package app.algorithm.io;

import app.table.editor.AppContext;
import io.graphml.GraphFormat;
import io.graphml.TgfFormat;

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
		// The cast relies on createGraph returning a TgfFormat; the options must be set before the
		// read starts.
		TgfFormat graph = (TgfFormat) getGraph2();
		graph.setIgnoreNodeLabels(context.getBoolean(ignoreNodeLabelsKey));
		graph.setIgnoreEdgeLabels(context.getBoolean(ignoreEdgeLabelsKey));
	}

	protected GraphFormat createGraph()
	{
		return new TgfFormat();
	}
}
