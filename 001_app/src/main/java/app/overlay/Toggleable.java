package app.overlay;

/**
 * A part of a label configuration that can be switched on and off.
 */
public interface Toggleable {
   boolean isEnabled();

   void setEnabled(boolean value);
}
