/*
 * A named falloff curve, with a test for inputs outside its range.
 */
package app.layout.force;

public interface CurveFunction {

   public double falloff(double x);

   public boolean isOutOfRange(double x);

   public String getName();

}
