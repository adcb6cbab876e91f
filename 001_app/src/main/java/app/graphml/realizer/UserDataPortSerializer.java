package app.graphml.realizer;

import org.w3c.dom.Node;

import app.config.ClassLookup;
import app.config.ValueConverter;
import app.overlay.NodePort;
import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;

/**
 * Handles data elements of type "portuserdata" and stores the decoded value as the port's user
 * data.
 */
public class UserDataPortSerializer extends TypeMatchingSerializer {
    /**
     * Returns the 'yfiles.type' value used to identify elements
     * handled by this instance.
     * @return The type name of the serialized item
     */
    public String getTypeName() {
        return "portuserdata";
    }

    /**
     * Decodes the user data of the specified element and sets it on the port.
     *
     * @param peer The port to be configured.
     * @param element The element which holds information for the peer.
     * @param context The read context for referencing other items of the
     *                document.
     *
     * @exception io.graphml.input.DeserializationException Thrown if an error occured during the
     *            parsing of <code>peer</code>.
     */
    public void parseNode(NodePort peer, Node element,
                          DeserializationContext context)
        throws DeserializationException {
        Object dataObject = DataValueCodec.decode(element, context, getConverter());

        // A null result leaves the port's existing user data unchanged.
        if (dataObject != null)
            peer.setUserData(dataObject);
    }

    /**
     * Returns the data value converter used by this class.
     */
    protected ValueConverter getConverter() {
        // Subclasses may override this to decode with a different converter.
        return ClassLookup.getValueConverter();
    }
}
