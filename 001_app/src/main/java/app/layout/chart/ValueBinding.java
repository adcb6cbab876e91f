/*
 * Swaps the graph's BINDING_KEY attributes for a LayoutPlan built from this object and a value
 * map, and keeps the previous attributes so that detach can put them back. attach must run before
 * detach, and when no attributes were registered under the key, neither call changes the graph.
 */
package app.layout.chart;

import app.graph.Attributes;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;

class ValueBinding {
    Attributes binding;

    void attach(LayoutGraph graph, Attributes valueMap) {
        this.binding = graph.getAttributes(LayoutKeys.Routing.BINDING_KEY);
        if (this.binding != null) {
            graph.setAttributes(LayoutKeys.Routing.BINDING_KEY, new LayoutPlan(this, valueMap));
        }
    }

    void detach(LayoutGraph graph) {
        if (this.binding != null) {
            graph.setAttributes(LayoutKeys.Routing.BINDING_KEY, this.binding);
        }
    }
}
