/*
 * Adapts an OptionMatcher to OptionPredicate by passing test straight to matches.
 */
package app.table.editor;

final class DelegatingPredicate implements OptionPredicate {
    final OptionMatcher delegate;

    DelegatingPredicate(OptionMatcher delegate) {
        this.delegate = delegate;
    }

    public boolean test(Flags object) {
        return this.delegate.matches(object);
    }
}
