package app.anim;

/**
 * Animations made from others.
 */
public final class AnimationUtil {
   private AnimationUtil() {
   }

   /**
    * The animation with a gentle start and end: it speeds up over the first quarter of its
    * duration and slows down over the last quarter.
    */
   public static Animation wrap(final Animation a) {
      final InterpolationCurve curve = new EaseInOutCurve(0.25, 0.75);
      return new Animation() {
         public void start() {
            a.start();
         }

         public void setProgress(double progress) {
            a.setProgress(curve.apply(progress));
         }

         public void reset() {
            a.reset();
         }

         public long getDuration() {
            return a.getDuration();
         }
      };
   }
}
