package layout.ports.placement;

/**
 * The step that sorts edge handles by their position ({@link NodeOrderComparator}).
 */
class HandleSorter {
}
