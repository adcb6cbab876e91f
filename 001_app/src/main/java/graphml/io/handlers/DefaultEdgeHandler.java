/*
 * Supplies the element name, namespace and a null default value that GraphElementHandler uses to
 * read and write default edge paths.
 */
package graphml.io.handlers;

/**
 * Helperclass to deserialize default edges.
 */
final class DefaultEdgeHandler extends GraphElementHandler
{
	DefaultEdgeHandler()
	{
	}

	public String getElementName()
	{
		return "DefaultEdge";
	}

	public String getNamespace()
	{
		return "http://www.graphtools.example/xml/graphml";
	}

	public String getDefaultValue()
	{
		return null;
	}
}
