/*
 * Loads the document at the URL into the graph through a GmlXmlFormat, which the inherited run
 * reads with in input mode.
 */
package app.algorithm.io;

import io.graphml.GraphFormat;
import io.graphml.GmlXmlFormat;
import graphml.edge.GraphMLReader;

public class XgmlInput extends AbstractGraphIo
{
	/**
	 * Constructs an XGMLInput reader.
	 */
	public XgmlInput()
	{
		super("XGMLInput");
		setMode(AbstractGraphIo.INPUT_MODE);
		new GraphMLReader();
	}

	protected GraphFormat createGraph()
	{
		return new GmlXmlFormat();
	}
}
