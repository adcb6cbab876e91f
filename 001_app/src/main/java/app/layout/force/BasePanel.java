package app.layout.force;

import app.graph.EdgeList;
import app.graph.Slot;

/**
 * A feature that adds two forces of its own making, an attraction and a charge, and keeps them in
 * slots so that their settings can be changed later.
 */
public abstract class BasePanel extends LayoutFeature {
   protected Slot forceSlot;
   protected Slot chargeSlot;

   public void configure( final LayoutRegistry registry ) {
      super.configure( registry );
      buildPanel( registry );
   }

   public void buildPanel( final LayoutRegistry registry ) {
      final EdgeList forces = new EdgeList();
      forceSlot = forces.append( createForce() );
      chargeSlot = forces.append( createCharge() );
      registry.addForce( (Force) forceSlot.getValue() );
      registry.addForce( (Force) chargeSlot.getValue() );
   }

   abstract Force createForce();

   abstract Force createCharge();
}
