package app.graphml.realizer;

import org.w3c.dom.Node;

import app.overlay.CanvasLabel;
import io.graphml.input.DeserializationContext;

/**
 * Interface for handling the configuration attribute of label elements.
 */
public interface LabelConfigurationHandler {
    /**
     * Handles the configuration of the given label for the specified element.
     */
    void handle(CanvasLabel label, Node node, DeserializationContext context);
}
