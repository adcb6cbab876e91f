package app.sweep;

/**
 * The direction a segment seen by the sweep runs in: {@link #LEFT} and {@link #CENTER} are the
 * horizontal ones (towards smaller and larger x), {@link #RIGHT} and {@link #OTHER} the vertical
 * ones (towards larger and smaller y). A swapped direction runs towards smaller coordinates.
 */
public final class SideKind {
    public static final SideKind LEFT = new SideKind("left", true, true);
    public static final SideKind CENTER = new SideKind("center", true, false);
    public static final SideKind RIGHT = new SideKind("right", false, false);
    public static final SideKind OTHER = new SideKind("other", false, true);

    private final String name;
    private final boolean horizontal;
    private final boolean swapped;

    private SideKind(String name, boolean horizontal, boolean swapped) {
        this.name = name;
        this.horizontal = horizontal;
        this.swapped = swapped;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    /**
     * Whether the segment runs towards smaller coordinates.
     */
    public boolean isSwapped() {
        return swapped;
    }

    public String toString() {
        return name;
    }
}
