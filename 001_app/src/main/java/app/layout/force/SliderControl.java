package app.layout.force;

/**
 * A force whose strength is a setting: it applies its model force scaled by its value. The value
 * lies between a minimum and a maximum; the scale (linear, logarithmic, square, exponential) says
 * how a slider position maps to it.
 */
public class SliderControl implements Force {
   public static final int LINEAR = 0;
   public static final int LOG = 1;
   public static final int SQUARE = 2;
   public static final int EXP = 3;
   public static final int DEFAULT_STYLE = LINEAR;

   private final Object model;
   private int scale;
   private final double minimum;
   private final double maximum;
   private double value;
   private CurveFunction color;

   public SliderControl( final Object model, final int scale, final double minimum, final double maximum ) {
      this.model = model;
      this.scale = scale;
      this.minimum = minimum;
      this.maximum = maximum;
      this.value = minimum;
   }

   public Object getModel() {
      return model;
   }

   public int getScale() {
      return scale;
   }

   public void setScale( final int scale ) {
      this.scale = scale;
   }

   public double getValue() {
      return value;
   }

   /**
    * Kept within the minimum and the maximum.
    */
   public void setValue( final double value ) {
      this.value = Math.max( minimum, Math.min( maximum, value ) );
   }

   /**
    * The value at a slider position between 0 and 1, after the scale.
    */
   public double valueAt( final double position ) {
      final double p = Math.max( 0.0, Math.min( 1.0, position ) );
      final double range = maximum - minimum;
      switch ( scale ) {
         case LOG:
            return minimum + range * Math.log1p( p * ( Math.E - 1.0 ) );
         case SQUARE:
            return minimum + range * p * p;
         case EXP:
            return minimum + range * ( Math.exp( p ) - 1.0 ) / ( Math.E - 1.0 );
         default:
            return minimum + range * p;
      }
   }

   /**
    * Optional falloff the view shows the value with.
    */
   public CurveFunction getColor() {
      return color;
   }

   public void setColor( final CurveFunction color ) {
      this.color = color;
   }

   /**
    * The model's force, scaled by the value; a model that is no force adds nothing.
    */
   public ReadablePosition applyForce( final LayoutNodeView node, final LayoutContext context, final Displacement result ) {
      if ( !( model instanceof Force ) || value == 0.0 ) {
         return result;
      }
      ( (Force) model ).applyForce( node, context, result );
      result.scale( value );
      return result;
   }
}
