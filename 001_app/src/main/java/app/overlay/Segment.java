package app.overlay;

/**
 * A node of a SegmentedPath, as the path hands it out to its callers: its neighbours in the chain.
 */
public interface Segment
{
 Segment getBefore();

 Segment getAfter();
}
