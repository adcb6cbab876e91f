package app.config;

/**
 * Makes the runners that take a list of tasks (Runnables) through ChangeListListener.onChange:
 * DEFAULT runs them one after the other on the calling thread, getInstance() on a pool of daemon
 * threads.
 */
public abstract class AbstractCallbackFactory {

    public static final AbstractCallbackFactory DEFAULT = new CallbackFactory();

    public static AbstractCallbackFactory getInstance() {
        return DefaultTaskProvider.INSTANCE;
    }

    public abstract ChangeListListener createRunner();

    public ChangeListListener create() {
        return createRunner();
    }

    public ChangeListListener createListener() {
        return createRunner();
    }
}
