package app.overlay;

/*
 * Supplies a primary and an alternate feature set.
 */
public interface Paintable extends app.overlay.NodePainterListener {


  public FeatureSet getFeatures();

  /**
   * Second feature set, offered alongside the primary one from getFeatures.
   */
  public FeatureSet getAlternateFeatures();
}
