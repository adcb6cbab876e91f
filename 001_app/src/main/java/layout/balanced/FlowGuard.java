package layout.balanced;

/**
 * A switch the layouters of this package read while they run; 0 by default.
 */
final class FlowGuard {
    static int flag;

    private FlowGuard() {
    }
}
