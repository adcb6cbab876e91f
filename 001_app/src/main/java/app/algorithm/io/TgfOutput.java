/*
 * Writes the graph through a TgfFormat. beforeRun copies the two label options from the settings
 * onto the instance that getGraph2 caches, which is the same instance the inherited run writes
 * with.
 */
package app.algorithm.io;

import app.table.editor.AppContext;
import io.graphml.GraphFormat;
import io.graphml.TgfFormat;

public class TgfOutput extends AbstractGraphIo
{
	final static String ignoreNodeLabelsKey = "IGNORE_NODE_LABELS";
	final static String ignoreEdgeLabelsKey = "IGNORE_EDGE_LABELS";

	/**
	 * Constructs an TGFOutput writer.
	 */
	public TgfOutput()
	{
		super("TGF_OUTPUT");
		// Output mode is already the inherited default, so this call only makes it explicit.
		setMode(AbstractGraphIo.OUTPUT_MODE);
		setEnabled(false);
	}

	protected AppContext createSettings()
	{
		AppContext context = new AppContext(getName());
		// Both label options start as false in fresh settings.
		context.setBoolean(ignoreNodeLabelsKey, false);
		context.setBoolean(ignoreEdgeLabelsKey, false);
		return context;
	}

	protected void beforeRun()
	{
		AppContext context = getSettings();
		// The cast holds because createGraph always returns a TgfFormat and getGraph2 creates it
		// lazily.
		TgfFormat graph = (TgfFormat) getGraph2();
		graph.setIgnoreNodeLabels(context.getBoolean(ignoreNodeLabelsKey));
		graph.setIgnoreEdgeLabels(context.getBoolean(ignoreEdgeLabelsKey));
	}

	protected GraphFormat createGraph()
	{
		return new TgfFormat();
	}
}
