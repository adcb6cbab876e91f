/*
 * Supplies the element name, namespace and a null default value to the NodeElementHandler base for
 * default node data.
 */
package graphml.io.handlers;

/**
 * Helperclass to deserialize default nodes.
 */
final class DefaultNodeHandler extends NodeElementHandler
{
	DefaultNodeHandler()
	{
	}

	public String getElementName()
	{
		return "DefaultNode";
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
