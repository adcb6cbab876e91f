package layout.ports.placement;

/**
 * The pool a layout node of the layered layout comes from.
 */
interface LayoutPool {
}
