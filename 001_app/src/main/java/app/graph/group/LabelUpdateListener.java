/*
 * Turns graph value changes into view events. A change to a CanvasLabel's "text" property, or to a
 * node's "realizer" property, becomes a ViewEvent carrying the node's graph and the node. That
 * event is dispatched on the GraphContext found for the event's source node; when no context is
 * found, the change is ignored.
 */
package app.graph.group;

import app.graph.Node;
import app.overlay.CanvasLabel;
import app.overlay.ConnectionEnd;
import app.overlay.Graph2DListener;
import app.overlay.PairItem;
import app.overlay.ValueChangedEvent;

public class LabelUpdateListener implements Graph2DListener
{
    public void onGraph2DEvent(ValueChangedEvent event) {
        GraphContext context = GraphContext.of(event.getSourceNode());
        if (context != null) {
            Node node = null;
            String propertyName = event.getPropertyName();
            ConnectionEnd oldValue;
            ConnectionEnd newValue;
            if (event.getUserValue() instanceof CanvasLabel && "text".equals(propertyName)) {
                node = ((CanvasLabel) event.getUserValue()).getHostItem();
            } else if (event.getUserValue() instanceof Node && "realizer".equals(propertyName)) {
                node = (Node) event.getUserValue();
                oldValue = (ConnectionEnd) event.getOldValue();
                newValue = (ConnectionEnd) event.getNewValue();
                // A realizer swap that keeps the same realizer class is ignored unless the new
                // realizer is a PairItem. A null old or new value always dispatches.
                if (oldValue != null && newValue != null && oldValue.getRealizerClass().equals(newValue.getRealizerClass()) && !(newValue instanceof PairItem)) {
                    return;
                }
            }

            if (node != null) {
                context.dispatchEvent(new ViewEvent(context, ViewEvent.TYPE_EDGE_ADDED, node.getGraph(), node));
            }
        }

    }
}
