/*
 * Contract for switching a translation fallback on and off and reading its state.
 */
package app.table.editor;

public interface FallbackToggle {
    boolean isFallbackEnabled();

    void setFallbackEnabled(boolean enabled);
}
