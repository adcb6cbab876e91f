/*
 * A fade-out task that, when it ends, sets the connector back to baseColor and disables it,
 * writing no value anywhere.
 */
package app.overlay;

class EdgeRestoreTask extends FadeOutTask {
	private final ConnectorBase connector;
	private final EdgeEditController controller;

	EdgeRestoreTask(EdgeEditController controller, ConnectorBase connector) {
		super(controller, connector);
		this.controller = controller;
		this.connector = connector;
	}

	public void end() {
		connector.setColor(baseColor);
		connector.setEnabled(false);
	}
}
