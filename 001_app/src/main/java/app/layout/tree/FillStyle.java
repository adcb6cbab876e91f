package app.layout.tree;

/**
 * How a node of a tree view is painted: filled, or as an empty outline.
 */
public final class FillStyle {
    public static final FillStyle FILLED = new FillStyle("filled");
    public static final FillStyle EMPTY = new FillStyle("empty");

    private final String name;

    private FillStyle(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
