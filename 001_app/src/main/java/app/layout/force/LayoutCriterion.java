/*
 * Decides when a layout run should stop and how far along it is.
 */
package app.layout.force;

public interface LayoutCriterion {
    boolean shouldStop(LayoutContext param1LayoutContext);

    double evaluate(LayoutContext param1LayoutContext);
}
