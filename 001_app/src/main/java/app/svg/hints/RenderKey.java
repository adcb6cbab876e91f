/*
 * Rendering hint key created with id 0 that accepts only null or RenderHintValue values.
 */
package app.svg.hints;

import java.awt.RenderingHints;

final class RenderKey extends RenderingHints.Key {

  private RenderKey() {
    super(0);
  }

  public boolean isCompatibleValue(Object obj) {
    return obj == null || (obj instanceof RenderHintValue);
  }

  RenderKey(KeyToken tok) {
    this();
  }
}
