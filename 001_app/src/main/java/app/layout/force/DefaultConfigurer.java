/*
 * Runs the base configuration, marks the registry as not stopped and adds a ConnectivityWeights
 * initializer.
 */
package app.layout.force;

class DefaultConfigurer extends LayoutFeature {

  @Override
  public void configure(LayoutRegistry registry) {
    super.configure(registry);

    registry.setStopped(false);

    registry.addInitializer(new ConnectivityWeights());
  }
}
