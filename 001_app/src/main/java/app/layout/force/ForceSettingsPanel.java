/*
 * A settings panel that creates its ForcePassContext and ExtraParams on construction. In
 * buildPanel it registers their initializers, post steps, module and slider-driven forces, each
 * slider ranging 0 to 200, with a LayoutRegistry; the extra set is added only when extended is
 * true. It also exposes static node tests shared across the package: fixed means mass exactly 1,
 * anchored means selected or hidden, and reachesNodeFrom checks ancestry through getParent.
 */
package app.layout.force;

public class ForceSettingsPanel extends BasePanel {
   private final ForcePassContext params;

   private final boolean extended;

   private final ExtraParams extra;

   public ForceSettingsPanel(boolean extended) {
      this.extended = extended;
      this.extra = new ExtraParams();
      this.params = new ForcePassContext();
   }

   @Override
   public void buildPanel(LayoutRegistry registry) {
      // The base panel is built first, then this panel's modules are registered in order.
      super.buildPanel(registry);

      registry.addInitializer(this.params.getLayerProvider());
      registry.addPostStep(this.params.getSelector());
      registry.addModule(this.params.getProvider());
      registry.addForce(new SliderControl(
         this.params.getAttraction(), SliderControl.DEFAULT_STYLE, 0.0D, 200.0D));
      registry.addForce(new SliderControl(
         this.params.getForceModel(), SliderControl.DEFAULT_STYLE, 0.0D, 200.0D));
      registry.addForce(new SliderControl(
         this.params.getListener(), SliderControl.DEFAULT_STYLE, 0.0D, 200.0D));

      if (this.extended) {

         registry.addInitializer(this.extra.getEdgeForces());
         registry.addStepHandler(this.extra.getNodeForces());
         registry.addPostStep(this.extra.createRelaxer());
         registry.addForce(new SliderControl(
            this.extra.getGravityForces(), SliderControl.DEFAULT_STYLE, 0.0D, 200.0D));
         registry.addForce(new SliderControl(
            this.extra.getScheduler(), SliderControl.DEFAULT_STYLE, 0.0D, 200.0D));
      }
   }

   // Creates a new attraction force bound to this panel.
   Force createForce() {
      return new AttractionForce(this);
   }

   // Creates a new charge model.
   Force createCharge() {
      return new ChargeModel();
   }

   /**
    * Assumes chargeSlot holds a ChargeModel; any other value fails the cast. The same applies to
    * the getter below.
    */
   public void setCharge(int charge) {
      ChargeModel model = (ChargeModel)this.chargeSlot.getValue();
      model.setExponent(charge);
   }

   /**
    * Assumes forceSlot holds an AttractionForce, as does getSpacing.
    */
   public void setSpacing(int mode) {
      AttractionForce force = (AttractionForce)this.forceSlot.getValue();
      force.setDefaultMode(mode);
   }

   public int getCharge() {
      ChargeModel model = (ChargeModel)this.chargeSlot.getValue();
      return model.getExponent();
   }

   public int getSpacing() {
      AttractionForce force = (AttractionForce)this.forceSlot.getValue();
      return force.getDefaultMode();
   }

   private static boolean isFixed(LayoutNodeView node) {
      // This is an exact comparison, so only a mass of precisely 1.0 counts as fixed.
      return node.getMass() == 1.0D;
   }

   private static boolean isAnchored(LayoutNodeView node) {
      return node.isSelected() || node.isHidden();
   }

   // True if the node is active and is an ancestor of the other node.
   private static boolean reachesNode(LayoutNodeView node, LayoutNodeView other) {
      if (!node.isActive()) {
         return false;
      }

      // The walk starts at other's parent, so other itself never matches. It stops on reaching
      // node or running out of parents, and found is non-null only in the first case.
      LayoutNodeView current = other.getParent();
      LayoutNodeView found;
      while (true) {
         if (current != null) {
            found = current;
            if (ForceLayoutSettings.trace != 0) {
               break;
            }

            if (found != node) {
               current = current.getParent();
               if (ForceLayoutSettings.trace == 0) {
                  continue;
               }
            }
         }

         found = current;
         break;
      }

      return found != null;
   }

   static boolean isFixedNode(LayoutNodeView node) {
      return isFixed(node);
   }

   static boolean isAnchoredNode(LayoutNodeView node) {
      return isAnchored(node);
   }

   static boolean reachesNodeFrom(LayoutNodeView node, LayoutNodeView other) {
      return reachesNode(node, other);
   }

   /**
    * Static accessor that lets package classes reach the panel's private context.
    */
   static ForcePassContext paramsOf(ForceSettingsPanel panel) {
      return panel.params;
   }
}
