package app.overlay;

import app.config.CenterSource;

/**
 * Adapter that exposes a {@link Paintable}'s bounds center via
 * the {@link CenterSource} interface.
 */
final class BoundsCenterAdapter implements CenterSource {

  private final Paintable element;

  BoundsCenterAdapter(Paintable element) {
    this.element = element;
  }

  @Override
  public double getCenterX() {
    // Reads the bounds on every call instead of caching a center at construction.
    return element.getBounds().getCenterX();
  }

  @Override
  public double getCenterY() {
    return element.getBounds().getCenterY();
  }
}
