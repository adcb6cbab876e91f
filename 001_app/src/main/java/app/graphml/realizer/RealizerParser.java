/*
 * Contract for parsing a parent DOM node into an edge label while deserializing.
 */
package app.graphml.realizer;

import org.w3c.dom.Node;

import io.graphml.input.DeserializationContext;
import app.overlay.EdgeLabel;

public interface RealizerParser {
    void parse( EdgeLabel label, Node parentNode, DeserializationContext context );
}
