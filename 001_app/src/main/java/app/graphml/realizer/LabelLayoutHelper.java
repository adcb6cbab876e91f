/*
 * Hands each label element to the LabelConfigurationHandler bound in the deserialization context
 * and reports whether such a handler was present.
 */
package app.graphml.realizer;

import org.w3c.dom.Node;

import app.overlay.ModelElement;
import app.overlay.CanvasLabel;
import io.graphml.input.DeserializationContext;

/**
 * Passes label elements to the configuration handler bound in the
 * deserialization context.
 */
final class LabelLayoutHelper implements ElementCondition {
    public boolean accepts(ModelElement label, Node node, DeserializationContext context) {
        // The cast assumes every label passed here is a CanvasLabel; any other ModelElement throws
        // ClassCastException.
        CanvasLabel canvasLabel = (CanvasLabel) label;

        LabelConfigurationHandler handler = (LabelConfigurationHandler) context.getBinding(LabelConfigurationHandler.class);

        if (handler != null) {
            handler.handle(canvasLabel, node, context);
            // True means a handler ran. With no binding, nothing is done to the label and false is
            // returned.
            return true;
        } else {
            return false;
        }
    }

    private LabelLayoutHelper() {
    }
}
