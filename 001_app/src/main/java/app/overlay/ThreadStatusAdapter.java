/*
 * Presents a CanvasController's background run as a BackgroundTask, forwarding each call to the
 * controller's fields and static accessors.
 */
package app.overlay;

import app.partition.Flags;

class ThreadStatusAdapter implements BackgroundTask {

    /*synthetic*/
    private final CanvasController canvas;

    ThreadStatusAdapter(CanvasController canvas) {
        this.canvas = canvas;
    }

    public void cancel() {
        this.canvas.cancel();
    }

    public Throwable getError() {
        return (this.canvas.error);
    }

    public Thread getThread() {
        return (CanvasController.getThread(this.canvas));
    }

    public boolean isCancelled() {
        // Returns the inverse of CanvasController.isDone for the wrapped controller.
        return !CanvasController.isDone(this.canvas);
    }

    public Flags getResult() {
        return (this.canvas.result);
    }
}
