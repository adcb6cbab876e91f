package layout.balanced;

/**
 * A switch the layouters of this package read while they run; 0 by default.
 */
final class ChildRequest {
    static int guard;

    private ChildRequest() {
    }
}
