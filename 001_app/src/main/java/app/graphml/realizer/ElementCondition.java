/*
 * Predicate that decides whether a DOM node applies to a model element while deserializing.
 */
package app.graphml.realizer;

import org.w3c.dom.Node;

import io.graphml.input.DeserializationContext;
import app.overlay.ModelElement;

interface ElementCondition {
    boolean accepts( ModelElement element, Node e, DeserializationContext context );
}
