package layout.ports.placement;

/**
 * The step that sorts port specs by position ({@link SegmentComparator}).
 */
class Host {
}
