package app.overlay;

/**
 * A callback that receives each ValueChange as it happens.
 */
public interface ChangeListener2 {
  public abstract void onChange( ValueChange evt );
}
