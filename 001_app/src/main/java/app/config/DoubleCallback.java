/*
 * Callback that receives a single double value.
 */
package app.config;

public abstract interface DoubleCallback
{
  public abstract void accept(double paramDouble);
}
