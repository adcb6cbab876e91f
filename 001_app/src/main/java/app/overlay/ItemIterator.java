package app.overlay;

/**
 * A resumable step of a pending search: each call does work while nothing is pending and
 * answers true once the step is finished, so its caller drops it.
 */
interface ItemIterator {
	boolean hasMore();
}
