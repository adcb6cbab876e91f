/*
 * Property deserializer for elements whose yfiles.type attribute is nodegraphics. accepts() picks
 * out such elements, and readValue() passes the first child element to the context to be
 * deserialized as the class cached in pointClass. Both assignment hooks are empty, so this class
 * itself stores nothing it reads.
 */
package graphml.io.handlers;

import app.graph.GraphFlags;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import io.graphml.input.AbstractPropertyDeserializer;
import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;
import io.graphml.input.HandlerKey;

public class NodeGraphicsHandler extends AbstractPropertyDeserializer
{

	public NodeGraphicsHandler()
	{
		super( HandlerKey.DEFAULT );
		setEnabled( false );
	}

	public boolean accepts(Element elementToRead)
	{
		NamedNodeMap attributes = elementToRead.getAttributes();
		String attr = null;
		// Attribute names are lower-cased before the comparison, so YFILES.TYPE also matches, but
		// the value must be exactly nodegraphics; an element without the attribute is rejected.
		for( int i = 0; i < attributes.getLength(); i++ )
		{
			Node a = attributes.item( i );
			if( "yfiles.type".equals( a.getNodeName().toLowerCase() ) )
			{
				attr = a.getNodeValue();
				break;
			}
		}
		return attr != null && ("nodegraphics".equals(attr));
	}

	@Override
	protected void assignValue( DeserializationContext context, Object element, Object value )
	{
		// do nothing
	}

	@Override
	public void applyCurrentValue( DeserializationContext context )
	{
		// do nothing
	}

	@Override
	protected Object readValue( DeserializationContext context, Node node ) throws DeserializationException
	{
		// When GraphFlags.enabled is set, the loop stops after the first sibling, so only the
		// first child node is examined.
		boolean toggleFlag = GraphFlags.enabled;

		Node curr = node.getFirstChild();
		while( curr != null )
		{
			if( curr.getNodeType() == Node.ELEMENT_NODE )
			{
				// The target class is resolved by name on first use and cached in the static
				// pointClass.
				return context.deserialize( context, curr, pointClass == null ? (pointClass = loadClass("z.l.p")) : pointClass );
			}

			curr = curr.getNextSibling();
			if( toggleFlag )
				break;
		}
		// Reached when no element child was found among the examined children.
		return null;
	}

	static Class pointClass;

    /*Synthetic*/ static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // A missing class surfaces as NoClassDefFoundError, an unchecked Error rather than a
            // checked exception.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
