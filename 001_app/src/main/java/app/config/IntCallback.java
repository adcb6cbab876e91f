/*
 * Callback that receives a single int value.
 */
package app.config;

public abstract interface IntCallback
{
  public abstract void accept(int paramInt);
}
