package app.table.editor;

/**
 * Selects the options a constraint acts on.
 */
interface OptionPredicate {
    boolean test(Flags option);
}
