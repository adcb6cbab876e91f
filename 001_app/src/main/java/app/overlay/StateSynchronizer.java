/*
 * Session that disables owner on begin and, on commit, copies enabled state, anchor, bend points,
 * visibility and label offset from other onto owner.
 */
package app.overlay;

final class StateSynchronizer implements Session {
  private final ConnectorBase owner;
  private final ConnectorBase other;

  public StateSynchronizer(ConnectorBase owner, ConnectorBase other) {
    this.owner = owner;
    this.other = other;
  }

  public void begin() {
    owner.setEnabled(false);
  }

  public void commit() {
    owner.setEnabled(other.isEnabled());
    owner.setAnchor(other.getAnchor());
    owner.setBendPoints(other.getBendPoints());
    owner.setVisible(other.isVisible());
    owner.setLabelOffset(other.getLabelOffset());
  }
}
