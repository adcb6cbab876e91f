package app.graphml.realizer;

import org.w3c.dom.Node;

import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;
import io.graphml.input.DeserializeListener;

/**
 * Pairs reading a named element through a listener with writing it under a DOM node. Reading may
 * fail with DeserializationException.
 */
public interface ElementReader {
  void writeElement(String name, Node root );
  Object readElement(String name, DeserializeListener listener,
                     Class localBaseClass, DeserializationContext deserializationContext) throws DeserializationException;
}
