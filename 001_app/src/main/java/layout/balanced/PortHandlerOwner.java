package layout.balanced;

/**
 * The layouter whose node handler ignores every node ({@link NoopNodeHandler}).
 */
class PortHandlerOwner {
}
