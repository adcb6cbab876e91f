package layout.ports.placement;

/**
 * The stage a deferred {@link NodeCandidate} is laid out in ({@link UndirectedLayerer#finishLayering});
 * nothing reads a member of it, so it has none.
 */
interface LayoutStage {
}
