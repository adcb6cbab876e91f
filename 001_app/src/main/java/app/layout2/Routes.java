package app.layout2;

/**
 * A route that {@link PairedLists} keeps in its forward or backward list; nothing reads one, so
 * it has no members.
 */
interface Routes {
}
