package layout.balanced;

/**
 * Graph attributes {@link EdgeLayoutEngine} publishes while it lays out: per node, the room its
 * edge ends need before it (leading) and after it (trailing) within its layer.
 */
final class SpacingKeys {
    static final Object LEADING_SPACE_KEY = "layout.balanced.SpacingKeys.LEADING_SPACE_KEY";
    static final Object TRAILING_SPACE_KEY = "layout.balanced.SpacingKeys.TRAILING_SPACE_KEY";

    private SpacingKeys() {
    }
}
