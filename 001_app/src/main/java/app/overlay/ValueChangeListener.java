/*
 * Callback interface that receives a ValueChange through onChange.
 */
package app.overlay;

public interface ValueChangeListener {
  public abstract void onChange( ValueChange evt );
}
