package app.overlay;

class ReportingTask extends FadeOutTask
{
  private final EdgeEditController editController;
  private final boolean enabled;
  private final ConnectorBase connector;

  ReportingTask(EdgeEditController controller, ConnectorBase connector)
  {
    super(controller, connector);

    this.editController = controller;
    this.connector = connector;
    // Visibility is captured at construction so end can restore it together with the base
    // color.
    this.enabled = connector.isVisible();
  }

  public void end()
  {
    this.connector.setColor(this.baseColor);
    this.connector.setVisible(this.enabled);
  }
}
