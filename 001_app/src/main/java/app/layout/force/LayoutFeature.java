package app.layout.force;

import java.util.List;

/**
 * A part of a force layout that configures the registry when it is added to it: its settings,
 * forces and steps.
 */
public abstract class LayoutFeature {

   public void configure( final LayoutRegistry registry ) {
      applySettings( registry );
   }

   /**
    * Registers the feature's forces and steps; nothing by default.
    */
   public void applySettings( final LayoutRegistry registry ) {
   }

   /**
    * Makes sure a feature of the given class is part of the registry, adding a new one if not.
    */
   protected void addFeatureClass( final LayoutRegistry registry, final Class featureClass ) {
      final List features = registry.getForceListeners();
      for ( int i = 0; i < features.size(); i++ ) {
         if ( featureClass.isInstance( features.get( i ) ) ) {
            return;
         }
      }
      try {
         registry.addConfigurator( (LayoutFeature) featureClass.getDeclaredConstructor().newInstance() );
      } catch ( ReflectiveOperationException ex ) {
         throw new IllegalStateException( "Cannot create the feature " + featureClass.getName(), ex );
      }
   }
}
