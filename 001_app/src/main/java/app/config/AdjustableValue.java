package app.config;

/**
 * A number that can be read and set, such as the scale of an axis.
 */
public interface AdjustableValue {
   double getValue();

   void setValue(double value);
}
