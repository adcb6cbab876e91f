/*
 * Releases the grouping tree cached in forceModel.settings and clears the field, so later calls do
 * nothing until it is set again.
 */
package app.layout.force;

class CacheReleaser implements Constraint {

  private final ForceModel forceModel;

  CacheReleaser(ForceModel forceModel) {
    this.forceModel = forceModel;
  }

  public void apply (final LayoutContext context, final GraphModel graph) {
    if (forceModel.settings != null) {
      forceModel.settings.release();
      forceModel.settings = null;
    }
  }

}
