package app.partition;

/**
 * A queue of nodes kept by level, as the ordering passes fill and empty it.
 */
interface LevelQueue {
}
