/*
 * Turns changes in a node's force direction into an adjusted damping value. Each node gets one
 * ForceState, created on first lookup and kept in stateByNode, so each score call feeds the node's
 * current force into that state and compares the new cosine with the previous one. Nodes with mass
 * exactly 1 score 0. Any other node gets its own damping plus a signed rate, clamped to 0..1.
 */
package app.layout.force;

import java.util.HashMap;
import java.util.Map;

class AsymmetricDamper implements ScoreFunction {
   private static final double MIN_SPEED = 1.0E-7D;
   private static final double DEFAULT_POS_RATE = 0.01D;
   private static final double DEFAULT_NEG_RATE = 0.04D;
   private static final double DEFAULT_OPP_POS_RATE = 0.01D;
   private static final double DEFAULT_OPP_NEG_RATE = 0.04D;
   public static final double ONE = 1.0D;
   public static final double ZERO = 0.0D;
   double sameSignPosRate;
   double oppSignPosRate;
   double sameSignNegRate;
   double oppSignNegRate;
   private Map stateByNode = new HashMap();

   AsymmetricDamper() {
      // Arguments map to oppPos, samePos, oppNeg, sameNeg, so here the same-sign positive rate is
      // 0.0399999 and the opposite-sign negative rate is 0.01.
      this(0.0099999D, 0.0399999D, 0.01D, 0.04D);
   }

   AsymmetricDamper(double oppPosRate, double samePosRate, double oppNegRate, double sameNegRate) {
      this.oppSignNegRate = oppNegRate;
      this.sameSignPosRate = samePosRate;
      this.oppSignPosRate = oppPosRate;
      this.sameSignNegRate = sameNegRate;
   }

   @Override
   public double score(LayoutNodeView node, LayoutContext context) {
      // This is the same exact-mass test that ForceSettingsPanel.isFixedNode uses, so fixed nodes
      // get no damping.
      if (node.getMass() == 1.0D) {
         return 0.0D;
      } else {
         double rate = this.rateFor(node);
         return Math.max(
            0.0D, Math.min(node.getDamping() + rate, 1.0D)
         );
      }
   }

   double rateFor(LayoutNodeView node) {
      ForceState state = this.stateFor(node);
      // The update must run before the cosines are read, so that getPreviousCosAngle holds the
      // value from this node's last call.
      state.update(node.getForce());
      double delta = state.getCosAngle();
      // A zero or same-sign product picks the same-sign rates. For example, previous 0.5 and
      // current -0.2 give a negative product, so with default rates this returns oppSignNegRate *
      // -0.2 = -0.002.
      return state.getPreviousCosAngle() * delta >= 0.0D
         ? (delta > 0.0D ? this.sameSignPosRate : this.sameSignNegRate) * delta
         : (delta > 0.0D ? this.oppSignPosRate : this.oppSignNegRate) * delta;
   }

   ForceState stateFor(LayoutNodeView node) {
      ForceState state = (ForceState)this.stateByNode.get(node);
      if (state == null) {
         state = new ForceState();
         this.stateByNode.put(node, state);
      }

      return state;
   }
}
