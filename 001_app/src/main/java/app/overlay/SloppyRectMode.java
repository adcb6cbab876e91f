package app.overlay;

/**
 * Mode marker whose only behavior is its fixed text description.
 */
final class SloppyRectMode {


  /**
   * Returns the description of this mode.
   */
  public String toString() {
    return "sloppy rect painting off";
  }
}
