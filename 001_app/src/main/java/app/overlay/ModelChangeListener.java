/*
 * Keeps an owner attribute in step with the graph shown by a ModeController's view. On each
 * property change, the old graph loses the attribute only if it still holds this controller's
 * owner by identity. The view's current graph receives the attribute only when findOwner reports
 * no owner yet.
 */
package app.overlay;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import app.graph.Graph;

class ModelChangeListener implements PropertyChangeListener {
    private final ModeController controller;

    ModelChangeListener(ModeController controller) {
        this.controller = controller;
    }

    public void propertyChange(PropertyChangeEvent event) {
        Graph oldGraph = (Graph) event.getOldValue();
        if (oldGraph != null && oldGraph.getAttribute(ModeController.OWNER_KEY) == ModeController.getOwner(this.controller)) {
            oldGraph.removeAttribute(ModeController.OWNER_KEY);
        }
        if (ModeController.findOwner(this.controller.view.getGraph()) == null) {
            this.controller.view.getGraph().setAttribute(ModeController.OWNER_KEY, ModeController.getOwner(this.controller));
        }

    }
}
