/*
 * Contract for checking a DOM node read from GraphML against a sized component while
 * deserializing.
 */
package app.graphml.realizer;

import org.w3c.dom.Node;

import io.graphml.input.DeserializationContext;
import app.overlay.SizedComponent;

public interface ConfigurationValidator {
    void validate( Node node, SizedComponent context, DeserializationContext deserializationContext );
}
