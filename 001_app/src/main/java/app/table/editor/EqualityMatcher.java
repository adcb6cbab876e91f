/*
 * Accepts flags that are equal to the target, as judged by the target's equals method.
 */
package app.table.editor;

final class EqualityMatcher implements OptionPredicate {
    final Flags target;

    EqualityMatcher(Flags target) {
        this.target = target;
    }

    public boolean test(Flags flags) {
        return target.equals(flags);
    }
}
