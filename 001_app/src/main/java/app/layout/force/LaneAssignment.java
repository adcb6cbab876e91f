package app.layout.force;

/**
 * Tells, for the nodes of a partition-grid layout, where they lie across their lanes.
 */
interface LaneAssignment {
}
