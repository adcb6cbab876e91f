/*
 * A mutable interval with min and max setters and derived mid, span and step values.
 */
package app.layout.force;

interface Range {

   public double getMin();

   public double getMax();

   public double getMid();

   public void setMin( double value );

   public double getSpan();

   public void setMax( double value );

   public double getStep();

}
