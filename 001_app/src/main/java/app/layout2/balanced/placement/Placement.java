package app.layout2.balanced.placement;

/**
 * A node's place in the balanced placement: what an entry of a layer (mirira's
 * AbstractLayoutNode) stands for, kept with it while its layer changes.
 */
public interface Placement {
}
