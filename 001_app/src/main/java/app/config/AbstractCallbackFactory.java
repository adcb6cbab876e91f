package app.config;

/**
 * Makes the runners that take a list of tasks (Runnables) through ChangeListener2.onChange:
 * DEFAULT runs them one after the other on the calling thread, getInstance() on a pool of daemon
 * threads.
 */
public abstract class AbstractCallbackFactory {

    public static final AbstractCallbackFactory DEFAULT = new CallbackFactory();

    public static AbstractCallbackFactory getInstance() {
        return DefaultTaskProvider.INSTANCE;
    }

    public abstract ChangeListener2 createRunner();

    public ChangeListener2 create() {
        return createRunner();
    }

    public ChangeListener2 createListener() {
        return createRunner();
    }
}
