/*
 * Runs a batch of Runnable tasks in parallel on a fixed pool with one thread per available
 * processor, and blocks until they finish. onChange submits every task before waiting on any, then
 * waits in submission order. onClear shuts the pool down and drops it, so it must be the last
 * call: a later onChange would throw NullPointerException.
 */
package app.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

class ExecutorTaskRunner implements ChangeListListener {
    private ExecutorService executor;

    private ExecutorTaskRunner() {
        this.executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), new DaemonThreadFactory());
    }

    /**
     * Each task is wrapped in a FutureTask with result Boolean.TRUE so that its failure surfaces
     * through get(). The first interrupt or task exception is rethrown as a RuntimeException, and
     * tasks not yet waited on keep running.
     */
    public void onChange(List tasks) {
        ArrayList futures = new ArrayList();
        Iterator executor = tasks.iterator();

        while(executor.hasNext()) {
            Runnable future = (Runnable)executor.next();
            FutureTask task = new FutureTask(future, Boolean.TRUE);
            futures.add(task);
            this.executor.execute(task);
        }

        executor = futures.iterator();

        while(executor.hasNext()) {
            FutureTask futureTask = (FutureTask)executor.next();

            try {
                futureTask.get();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            } catch (ExecutionException e) {
                throw new RuntimeException(e);
            }
        }

    }

    public void onClear() {
        this.executor.shutdown();
        this.executor = null;
    }


    /**
     * The argument is ignored; this only delegates to the private constructor.
     */
    ExecutorTaskRunner(MarkerHolder marker) {
        this();
    }

    /**
     * For the factories of this package; the argument is not used.
     */
    ExecutorTaskRunner(Object tag) {
        this();
    }
}
