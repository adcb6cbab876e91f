package layout.ports.placement;

/**
 * The passes of the layered layout over its rows that {@link UndirectedLayerer} runs once it has
 * put leaves back into them: before, while and after the rows take the leaves' nodes in.
 */
interface PhaseRunner {
    void prepareRows(Rows rows);

    void flushRows(Rows rows);

    void finishRows(Rows rows);
}
