/*
 * Contract for a connector descriptor identified by name, type name, namespace and serialized
 * class. canParse, createObject and parseElement cover reading a DOM node into a ConnectorBase.
 * canSerialize, readElement and writeElement cover emitting a connector through an XmlWriter
 * within a WriteScope.
 */
package app.graphml.realizer;

import org.w3c.dom.Node;

import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;
import io.graphml.input.DeserializeFailedException;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;
import app.overlay.ConnectorBase;

public interface GraphMLListener {
   String getName();

   String getTypeName();

   String getNamespace();

   Class getSerializedClass();

   ConnectorBase createObject(Node node, DeserializationContext context) throws DeserializeFailedException, DeserializationException;

   void parseElement(ConnectorBase connector, Node node, DeserializationContext context) throws DeserializationException;

   boolean canSerialize(ConnectorBase connector, WriteScope context);

   boolean canParse(Node node, DeserializationContext context);

   void readElement(ConnectorBase connector, XmlWriter writer, WriteScope context);

   void writeElement(ConnectorBase connector, XmlWriter writer, WriteScope context) throws WriteException;
}
