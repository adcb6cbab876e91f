package app.layout.chart;

/**
 * An arc's descriptor in a {@link SelectionState}: what it holds for the arc, and whether it is
 * marked (a marked descriptor keeps its arc out of the unselected ones).
 */
class ListUtil {
    private final Object content;
    private final boolean marked;

    ListUtil(Object content, boolean marked) {
        this.content = content;
        this.marked = marked;
    }

    Object getContent() {
        return content;
    }

    boolean isMarked() {
        return marked;
    }
}
