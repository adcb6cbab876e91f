/*
 * Provides a shared factory instance whose createRunner returns a new ExecutorTaskRunner, built
 * with a null argument, on each call.
 */
package app.config;

public class DefaultTaskProvider extends AbstractCallbackFactory {

    public static final AbstractCallbackFactory INSTANCE = new DefaultTaskProvider();

    @Override
    public ChangeListListener createRunner() {
        return new ExecutorTaskRunner(null);
    }
}
