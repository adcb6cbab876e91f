package app.table.editor;

/**
 * A set of options, such as an option group.
 */
public interface OptionMatcher {
    boolean matches(Flags option);
}
