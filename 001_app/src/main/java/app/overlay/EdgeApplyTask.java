/*
 * A fade-out task for an edge connector that, when finished, sets the connector back to baseColor
 * and copies its value into the controller's model.
 */
package app.overlay;

class EdgeApplyTask extends FadeOutTask {
	private final EditableValue model;
	private final ConnectorBase connector;
	private final EdgeEditController controller;

	EdgeApplyTask(EdgeEditController controller, ConnectorBase connector) {
		super(controller, connector);
		this.controller = controller;
		this.connector = connector;
		// The model is looked up once, here, and that same reference is written to in finish.
		this.model = EdgeEditController.getModel(controller);
	}

	public void finish() {
		connector.setColor(baseColor);
		model.setValue(connector.getValue());
	}
}
