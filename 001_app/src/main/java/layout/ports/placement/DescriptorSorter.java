package layout.ports.placement;

/**
 * The step that sorts objects by their descriptors ({@link DescriptorComparator}).
 */
class DescriptorSorter {
}
