/*
 * Holds three boolean flags, changed, visited and marked, read and written through static
 * accessors that take the instance; merge folds another instance in by OR.
 */
package app.layout2;

/** state flag triple (changed, visited, marked) */
class StateFlags {

    private boolean changed;
    private boolean visited;
    private boolean marked;

    /** state flag triple (changed, visited, marked) */
    StateFlags() {
        // All three flags start false.
        this(false, false, false);
    }

    /** state flag triple (changed, visited, marked) */
    StateFlags(boolean changed, boolean visited, boolean marked) {
        this.changed = changed;
        this.visited = visited;
        this.marked = marked;
    }

    /**
     * Flags only turn on: a true flag stays true, and a null argument changes nothing.
     */
    void merge(StateFlags other) {
        if (other != null) {
            changed = changed || other.changed;
            visited = visited || other.visited;
            marked = marked || other.marked;
        }
    }

    static boolean getChanged(StateFlags sf) {
        return sf.changed;
    }

    static boolean getVisited(StateFlags sf) {
        return sf.visited;
    }

    /**
     * Returns the value just assigned, so the call can sit inside an expression.
     */
    static boolean setChanged(StateFlags sf, boolean reachable) {
        return sf.changed = reachable;
    }

    static boolean setVisited(StateFlags sf, boolean reachable) {
        return sf.visited = reachable;
    }

    static boolean getMarked(StateFlags sf) {
        return sf.marked;
    }

    static boolean setMarked(StateFlags sf, boolean seen) {
        return sf.marked = seen;
    }
}
