/*
 * Writes the graph through a GraphMLIO. The inherited run takes the path from this object's URL,
 * falls back to the document's URL, and throws an IllegalStateException when neither is set.
 */
package app.algorithm.io;

import io.graphml.GraphFormat;
import io.graphml.GraphMLIO;

public class GraphMlOutput extends AbstractGraphIo
{
	public static final String writeDtdKey = "WRITE_DTD";

	public static final String writeXmlSchemaKey = "WRITE_XML_SCHEMA";

	public static final String ignoreGraphicsKey = "IGNORE_GRAPHICS";

	public static final String writeEmbeddedResourcesKey = "WRITE_EMBEDDED_RESOURCES";

	/**
	 * Constructs an GraphMLOutput writer.
	 */
	public GraphMlOutput()
	{
		super("GraphMLOutput");
		setMode(AbstractGraphIo.OUTPUT_MODE);
	}

	protected GraphFormat createGraph()
	{
		return new GraphMLIO();
	}
}
