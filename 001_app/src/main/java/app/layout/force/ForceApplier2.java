package app.layout.force;

/**
 * Passed by the registry to its configurator through setupCooling.
 */
interface ForceApplier2 {

   public void apply(LayoutNode node, LayoutContext context, Displacement targetVector);

}
