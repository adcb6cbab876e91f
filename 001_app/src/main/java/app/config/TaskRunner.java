package app.config;

import java.util.Iterator;
import java.util.List;

/**
 * Runs each task in list order on the calling thread. Elements must be Runnable.
 */
class TaskRunner implements ChangeListListener {

    /**
     * The constructor is private, so only this class can create instances.
     */
    private TaskRunner() {
    }

    public void onChange( List taskes ) {
        for ( Iterator iterator = taskes.iterator(); iterator.hasNext(); ) {
            Runnable yrunnable = (Runnable) iterator.next();
            yrunnable.run();
            
        }
    }

    public void onClear() {
    }

    /**
     * For the factories of this package; the argument is not used.
     */
    TaskRunner(Object tag) {
        this();
    }
}
