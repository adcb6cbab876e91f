package app.layout.tree;

/**
 * The marker type of the package-level constructor of {@link GapTreeLayouter}, by which its outer
 * {@link LayoutPlan} creates it; no instance is made.
 */
final class GapTreeConstructorMarker {
    private GapTreeConstructorMarker() {
    }
}
