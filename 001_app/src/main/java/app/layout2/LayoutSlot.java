package app.layout2;

/**
 * A node's slot in the incremental layered layout; it is ordered as a port candidate.
 */
public interface LayoutSlot extends PortCandidate {
}
