package layout.ports.placement;

/**
 * The step that orders nodes by their index ({@link NodeIndexComparator}).
 */
class Renderer {
}
