/*
 * Stores each handled throwable in slot 0 of the caller's non-empty array, so a later error
 * overwrites an earlier one.
 */
package app.overlay;

class ErrorCollector implements ErrorHandler {

    private final LayoutSettings settings;

    private final Throwable[] errors;

    ErrorCollector(LayoutSettings ls, Throwable[] errors) {
        settings = ls;
        this.errors = errors;
    }

    public void handle(Throwable t) {
        errors[0] = t;
    }
}
